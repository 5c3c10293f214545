/*
 * Names one SharedPreferences file and the keys stored in it for product keys, a token, the user's
 * name, mail, password and id, the current game of each of three modes, a hash and a version.
 */
package com.rentaren.beergame.etc;

/**
 * For Config SharePrefrence
 * 
 **/
public interface SPConfig {

	public static final String SP_NAME = "rentaRen_BeerGame";
	public static final String PRO_KEYS_STRING = "bg_keys";
	public static final String PRO_TOKEN = "bg_token";
	public static final String USER_NAME = "bg_uc";
	public static final String USER_MAIL = "bg_ue";
	public static final String USER_PASSWORD = "bg_pw";
	public static final String USER_ID = "bg_ID";
	public static final String CURRENT_GAME_COURSE = "current_course";
	public static final String CURRENT_GAME_SINGLE = "current_single";
	public static final String CURRENT_GAME_MUTI = "current_muti";
	public static final String KEY_HASH = "bg_hash";
	public static final String VERSION = "bg_version";

}
