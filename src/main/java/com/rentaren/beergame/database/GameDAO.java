/*
 * Stores Game objects as rows of table_game and reads them back, using the shared connection from
 * DBOpenHelper. Each DAO takes a reference on that connection when it is built and gives it back
 * in close(), so callers should pair construction with close(). Flags are kept as 1 or 0 and the
 * save time as epoch milliseconds, and both read methods turn them back into boolean and Date.
 */
package com.rentaren.beergame.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentaren.beergame.data.cls.Game;
import com.rentaren.beergame.etc.database.DBCofig_Game;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameDAO implements DBCofig_Game {
	private SQLiteDatabase db;

	/**
	 * The extra reference balances the close() call, which for SQLiteDatabase releases one
	 * reference rather than always shutting the connection, so the connection stays usable while
	 * another DAO still holds it.
	 */
	public GameDAO(Context ctx) {
		db = DBOpenHelper.getDatabase(ctx);
		db.acquireReference();
	}

	/**
	 * Releases this DAO's reference; the shared connection stays open for the other DAOs.
	 */
	public void close() {
		db.close();
	}

	/**
	 * The caller supplies g_id, so the id must be set before insert. The result of db.insert is
	 * not checked, and the same object comes back whether or not a row was stored.
	 */
	public Game insert(Game game) {
		ContentValues cv = new ContentValues();
		cv.put("g_id", game.getGameID());
		cv.put("currentRound", game.getCurrentRound());
		cv.put("lastRound", game.getLastOperaterRound());
		cv.put("maxRound", game.getMaxRound());
		cv.put("player_f", game.getPlayer_f());
		cv.put("player_d", game.getPlayer_d());
		cv.put("player_w", game.getPlayer_w());
		cv.put("player_r", game.getPlayer_r());
		// Any true flag becomes 1 and false becomes 0; select reads any value above zero as true.
		cv.put("isAI", game.isAIGame() ? 1 : 0);
		cv.put("isCOS", game.isCrouse() ? 1 : 0);
		// Stored as milliseconds since the epoch, so getSaveTime must not return null here.
		cv.put("saveTime", game.getSaveTime().getTime());
		cv.put("game_name", game.getTitle());
		db.insert("table_game", null, cv);
		return game;
	}

	/**
	 * Rewrites every column except g_id on the row whose id matches the game. It returns true only
	 * when at least one row changed, so false means no row had that id.
	 */
	public boolean update(Game game) {
		ContentValues cv = new ContentValues();
		cv.put("lastRound", game.getLastOperaterRound());
		cv.put("maxRound", game.getMaxRound());
		cv.put("currentRound", game.getCurrentRound());
		cv.put("player_f", game.getPlayer_f());
		cv.put("player_d", game.getPlayer_d());
		cv.put("player_w", game.getPlayer_w());
		cv.put("player_r", game.getPlayer_r());
		cv.put("isAI", game.isAIGame() ? 1 : 0);
		cv.put("isCOS", game.isCrouse() ? 1 : 0);
		cv.put("saveTime", game.getSaveTime().getTime());
		cv.put("game_name", game.getTitle());
		// The id is an int, so it is joined straight into the where clause, for example "g_id =
		// 7".
		String where = "g_id" + " = " + game.getGameID();
		return db.update("table_game", cv, where, null) > 0;
	}

	/**
	 * Returns null when no row has this id. If several rows shared the id, each pass replaces
	 * game, so the last row read is returned.
	 */
	public Game select(int gID) {

		Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = %s", "table_game",
				"g_id", gID), null);

		Game game = null;
		while (cursor.moveToNext()) {
			// The Game is built from the gID argument, not from the stored column.
			game = new Game(gID);
			int LastOperationRound = cursor.getInt(cursor
					.getColumnIndex("lastRound"));
			int maxRound = cursor.getInt(cursor.getColumnIndex("maxRound"));
			int current = cursor
					.getInt(cursor.getColumnIndex("currentRound"));
			int player_f = cursor.getInt(cursor.getColumnIndex("player_f"));
			int player_d = cursor.getInt(cursor.getColumnIndex("player_d"));
			int player_w = cursor.getInt(cursor.getColumnIndex("player_w"));
			int player_r = cursor.getInt(cursor.getColumnIndex("player_r"));
			// A stored 2 or -1 would both give true here.
			boolean isAI = cursor.getInt(cursor.getColumnIndex("isAI")) > 0 ? true
					: false;
			boolean isCos = cursor.getInt(cursor.getColumnIndex(("isCOS"))) > 0;
			Date saveDate = new Date(cursor.getLong(cursor
					.getColumnIndex("saveTime")));
			String title = cursor.getString(cursor.getColumnIndex(("game_name")));

			game.setLastOperaterRound(LastOperationRound);
			game.setMaxRound(maxRound);
			game.setPlayer_f(player_f);
			game.setPlayer_d(player_d);
			game.setPlayer_w(player_w);
			game.setPlayer_r(player_r);
			game.setCurrentRound(current);
			game.setAIGame(isAI);
			game.setCrouse(isCos);
			game.setSaveTime(saveDate);
			game.setTitle(title);
		}
		cursor.close();
		return game;
	}

	/**
	 * Every stored game, in the order SQLite returns them.
	 */
	public List<Game> selectAll() {

		Cursor cursor = db.rawQuery(
				String.format("SELECT * FROM %s ", "table_game"), null);

		List<Game> gameList = new ArrayList<Game>();
		while (cursor.moveToNext()) {
			// Unlike select, the id comes from each row, since there is no argument to use.
			int gID = cursor.getInt(cursor.getColumnIndex("g_id"));
			Game game = new Game(gID);
			int LastOperationRound = cursor.getInt(cursor
					.getColumnIndex("lastRound"));
			int maxRound = cursor.getInt(cursor.getColumnIndex("maxRound"));
			int current = cursor
					.getInt(cursor.getColumnIndex("currentRound"));
			int player_f = cursor.getInt(cursor.getColumnIndex("player_f"));
			int player_d = cursor.getInt(cursor.getColumnIndex("player_d"));
			int player_w = cursor.getInt(cursor.getColumnIndex("player_w"));
			int player_r = cursor.getInt(cursor.getColumnIndex("player_r"));
			boolean isAI = cursor.getInt(cursor.getColumnIndex("isAI")) > 0 ? true
					: false;

			game.setLastOperaterRound(LastOperationRound);
			game.setMaxRound(maxRound);
			game.setPlayer_f(player_f);
			game.setPlayer_d(player_d);
			game.setPlayer_w(player_w);
			game.setPlayer_r(player_r);
			game.setCurrentRound(current);
			game.setAIGame(isAI);
			game.setCrouse(cursor.getInt(cursor.getColumnIndex("isCOS")) > 0);
			game.setSaveTime(new Date(cursor.getLong(cursor.getColumnIndex("saveTime"))));
			game.setTitle(cursor.getString(cursor.getColumnIndex("game_name")));
			gameList.add(game);
		}
		cursor.close();
		return gameList;
	}
}
