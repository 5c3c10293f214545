/*
 * Holds the name, columns and CREATE TABLE statement of the week table, where each row stores one
 * week of one user's play in one game: arrivals, stock, demand, order, costs, sales, down and
 * on-order amounts.
 */
package com.rentaren.beergame.etc.database;

public interface DBConfig_Week {

	// About table week
	public static final String TABLE_WEEK = "table_week";
	/**
	 * _id is the auto-incremented primary key, so an insert may leave it out and SQLite assigns
	 * the next number.
	 */
	public static final String COL_ID = "_id";
	public static final String COL_USER_ID = "u_id";
	public static final String COL_GAME_ID = "g_id";

	public static final String COL_WEEK = "week";
	public static final String COL_ARRIVE = "arrive";
	public static final String COL_STOCK = "stock";
	public static final String COL_DEMAND = "demand";
	/**
	 * ORDER is an SQL keyword, which the column name col_order does not collide with.
	 */
	public static final String COL_ORDER = "col_order";
	public static final String COL_CC = "currentCost";
	public static final String COL_TCOST = "totalCost";
	public static final String COL_SALE = "sale";
	public static final String COL_DOWN = "down";
	public static final String COL_OO = "on_order";

	/**
	 * Lists all thirteen columns in the order the CREATE statement declares them.
	 */
	public static final String[] COLs = new String[] { COL_ID, COL_USER_ID, COL_GAME_ID, //
			COL_WEEK, COL_ARRIVE, COL_STOCK, COL_DEMAND, COL_ORDER, COL_CC, //
			COL_TCOST, COL_SALE, COL_DOWN, COL_OO };

	// About table week
	public static final String SQL_CREATE_TABLE_WEEK = String.format("CREATE TABLE IF NOT EXISTS %s (" //
			+ "%s INTEGER PRIMARY KEY AUTOINCREMENT, " // id
			+ "%s INTEGER, " // userID
			+ "%s INTEGER, " // gameID
			+ "%s INTEGER, " // Week
			+ "%s INTEGER, " // arrive
			+ "%s INTEGER, " // stock
			+ "%s INTEGRE, " // demand
			+ "%s INTEGER, " // order
			+ "%s INTEGER, " // currentCost
			+ "%s INTEGER, " // totalCost
			+ "%s INTEGER, " // sale
			+ "%s INTEGER, " // down
			+ "%s INTEGER " // on order
			+ "); "//
			, TABLE_WEEK, COL_ID, COL_USER_ID, COL_GAME_ID, COL_WEEK, COL_ARRIVE, COL_STOCK, COL_DEMAND, COL_ORDER,
			COL_CC, COL_TCOST, COL_SALE, COL_DOWN, COL_OO);
}
