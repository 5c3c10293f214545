/*
 * Opens the "BeerGame.db" SQLite file and keeps one static writable connection that GameDAO,
 * KeyDAO and WeekDAO share through getDatabase. onCreate builds the game, week and key tables from
 * SQL strings in the implemented config interfaces. onUpgrade drops all three tables and calls
 * onCreate again, so any version change deletes every saved game, week and key.
 */
package com.rentaren.beergame.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentaren.beergame.etc.database.DBCofig_Game;
import com.rentaren.beergame.etc.database.DBCofig_Key;
import com.rentaren.beergame.etc.database.DBConfig_Info;
import com.rentaren.beergame.etc.database.DBConfig_Week;

public class DBOpenHelper extends SQLiteOpenHelper implements
		DBCofig_Game,DBConfig_Week,DBCofig_Key{

	public DBOpenHelper(Context context) {
		super(context, "BeerGame.db", null, DBConfig_Info.DATABSE_VERSION);

	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE_GAME);
		db.execSQL(SQL_CREATE_TABLE_WEEK);
		db.execSQL(SQL_CREATE_TABLE_KEY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS table_game");
		db.execSQL("DROP TABLE IF EXISTS table_week");
		db.execSQL("DROP TABLE IF EXISTS table_keys");
		onCreate(db);
	}

	private static SQLiteDatabase database;

	public static SQLiteDatabase getDatabase(Context ctx) {
		// A new helper is built only when no connection exists yet or the last one was closed, for
		// example after every DAO released its reference.
		if (database == null || !database.isOpen()) {
			database = new DBOpenHelper(ctx).getWritableDatabase();
		}
		return database;
	}
}
