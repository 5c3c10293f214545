/*
 * Bundle keys for the user, game id, running game and game list, three mode codes numbered 1 to 3,
 * and a round constant, all implicitly public static final interface fields.
 */
package com.rentaren.beergame.etc;

/**
 * General keys will cross the activity
 * 
 **/
public interface General_keys {

	public static final String BUNDLE_UID = "USER_ID";
	public static final String BUNDLE_GAME_ID = "GAME_ID";
	public static final String BUNDLE_GAME = "GAME_RUNNING";
	public static final String BUNDLE_GAME_LIST = "GAME_LIST";

	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;
	public static final int MODE_CROUSE = 3;

	public static final int TEMINATE_ROUND = -900;

}
