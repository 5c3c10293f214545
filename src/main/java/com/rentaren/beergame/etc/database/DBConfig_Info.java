/*
 * Holds the database file name and its version number.
 */
package com.rentaren.beergame.etc.database;

public interface DBConfig_Info {
	public static final String DB_NAME = "BeerGame.db";

	
	public static final int DATABASE_VERSION_MAIN = 1;
	public static final int DATABASE_VERSION_SUB = 18;
	public static final int DATAVASE_VERSION_RELESE = 0;
	/**
	 * Main version is scaled by 100 and the other two are added: 1 * 100 + 18 + 0 = 118.
	 */
	public static final int DATABSE_VERSION =//
			DATABASE_VERSION_MAIN * 100 + //
			DATABASE_VERSION_SUB + //
			DATAVASE_VERSION_RELESE;
}
