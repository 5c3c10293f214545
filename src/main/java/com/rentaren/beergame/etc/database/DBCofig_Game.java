/*
 * Holds the name, column names and CREATE TABLE statement of the game table, where each row
 * records one saved game: its round counters, four player columns, the AI and course flags, the
 * save time and the title.
 */
package com.rentaren.beergame.etc.database;

public interface DBCofig_Game {

	// About table Game
	public static final String TABLE_GAME = "table_game";
	public static final String COL_GAME_ID = "g_id";
	public static final String COL_CURRENT = "currentRound";
	public static final String COL_MAX_ROUND = "maxRound";
	public static final String COL_LAST_ROUND = "lastRound";

	public static final String COL_P_F = "player_f";
	public static final String COL_P_D = "player_d";
	public static final String COL_P_W = "player_w";
	public static final String COL_P_R = "player_r";

	/**
	 * Both flags are INTEGER columns, as is saveTime, since the statement uses no boolean or date
	 * type.
	 */
	public static final String COL_IS_AI = "isAI";
	public static final String COL_IS_COS = "isCOS";

	public static final String COL_SAVETIME = "saveTime";
	public static final String COL_TITLE = "game_name";

	/**
	 * COLs lists eleven names, while the CREATE statement below passes the table name and then
	 * twelve column names in its own argument order, one for each %s.
	 */
	public static final String[] COLs = new String[] { COL_GAME_ID, COL_LAST_ROUND, COL_MAX_ROUND, COL_P_F, COL_P_D,
			COL_P_W, COL_P_R, COL_IS_AI, COL_IS_COS, COL_SAVETIME, COL_TITLE };

	// About table Game
	public static final String SQL_CREATE_TABLE_GAME = String.format("CREATE TABLE IF NOT EXISTS %s ( "//
			+ "%s INTEGER NOT NULL," // GameID
			+ "%s INTEGER, " // LastRound
			+ "%s INTEGER, " // MaxRound
			+ "%s INTEGER, " // currentRound
			+ "%s INTEGER, " // player1
			+ "%s INTEGER, " // player2
			+ "%s INTEGER, " // player3
			+ "%s INTEGER, " // player4
			+ "%s INTEGER, " // isAI
			+ "%s INTEGER, " // isCOS
			+ "%s INTEGER, " // saveTime
			+ "%s STRING " // title
			+ "); ", TABLE_GAME, COL_GAME_ID, COL_LAST_ROUND, COL_MAX_ROUND, COL_CURRENT, COL_P_F, COL_P_D, COL_P_W,
			COL_P_R, COL_IS_AI, COL_IS_COS, COL_SAVETIME, COL_TITLE);
}
