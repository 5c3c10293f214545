/*
 * Names the game id field and the keys of history chart data: one key for each of the four roles,
 * a chart key, a chart message key and a week key.
 */
package com.rentaren.beergame.etc.connect;

/**
 * keys for get history cure
 * 
 **/
public interface ConnectConfig_HistoryKeys {
	public static final String KEY_gameID = "gameID";

	// === COS return key ===
	public static final String TAG_RETAILER = "retailer";
	public static final String TAG_CHART = "chart";
	public static final String TAG_FACTORY = "factory";
	public static final String TAG_DISTRIBUTOR = "distributor";
	public static final String TAG_WHOLESALER = "wholesaler";

	// === JSON key ===
	public static final String TAG_CHART_MSG = "chartMsg";
	public static final String TAG_WEEK = "week";

}
