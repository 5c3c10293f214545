/*
 * Holds the table name, column names and CREATE TABLE statement for stored keys: a required key
 * string, an optional tag, and bind and expire dates kept as INTEGER values.
 */
package com.rentaren.beergame.etc.database;

public interface DBCofig_Key {
	// About table Key
	public static final String TABLE_KEY = "table_keys";
	public static final String COL_KEY_STRING = "keyString";
	public static final String COL_KEY_TAG = "keyTag";
	public static final String COL_BIND_DATE = "bind_date";
	public static final String COL_EXPIRE_DATE = "expire_date";
	
	/**
	 * Lists the four columns in the same order as the CREATE statement below.
	 */
	public static final String[] COLs = new String[] {COL_KEY_STRING,COL_KEY_TAG,COL_BIND_DATE,COL_EXPIRE_DATE};
	
	
	// About table Key
		public static final String SQL_CREATE_TABLE_KEY = String.format("CREATE TABLE IF NOT EXISTS %s ( "//
				+ "%s TEXT NOT NULL," // KeyString
				+ "%s TEXT, " // KeyTag
				+ "%s INTEGER, " // Bind date
				+ "%s INTEGER " // expire date
				+ "); "
				, TABLE_KEY, COL_KEY_STRING, COL_KEY_TAG, COL_BIND_DATE,COL_EXPIRE_DATE);

}
