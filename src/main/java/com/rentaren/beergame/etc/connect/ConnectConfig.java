/*
 * Holds the server endpoint addresses the app posts to, two purchase page addresses and three
 * refresh delays. The cmd endpoints cover profile edits and reads, reports, running, free and
 * history game lists, joining, creating AI games, game data, decisions, leaving, product keys,
 * login, registration and email binding. The cron endpoints cover the available-games, game-start
 * and round-advance checks.
 */
package com.rentaren.beergame.etc.connect;

/**
 * Config about connect to internet.
 * 
 **/
public interface ConnectConfig {

	/**
	 * Every server endpoint repeats the same host and path in full, so moving the server means
	 * editing each constant; no shared prefix constant exists.
	 */
	public static final String URL_MODIFY_USER_PROFILE = "https://clouds.game-server.example/bgm/cmd/user_update_profile.php";
	public static final String URL_GET_USER_PROFILE = "https://clouds.game-server.example/bgm/cmd/get_user_profile.php";
	public static final String URL_GET_USER_REPORT = "https://clouds.game-server.example/bgm/cmd/get_user_report.php";
	public static final String URL_GET_RUNNING_GAME = "https://clouds.game-server.example/bgm/cmd/get_my_running_game_list.php";
	public static final String URL_GET_FREE_GAME_LIST = "https://clouds.game-server.example/bgm/cmd/get_available_game_list.php";
	public static final String URL_GET_CLOSE_GAME = "https://clouds.game-server.example/bgm/cmd/get_my_history_game_list.php";
	public static final String URL_JOIN_GAME = "https://clouds.game-server.example/bgm/cmd/join_game.php";
	public static final String URL_CREATE_AI_GAME = "https://clouds.game-server.example/bgm/cmd/create_ai_game.php";
	public static final String URL_GET_GAME_DATA = "https://clouds.game-server.example/bgm/cmd/get_game_data.php";
	public static final String URL_UPDATE_DECISION = "https://clouds.game-server.example/bgm/cmd/update_user_decision.php";
	public static final String URL_LEAVE_GAME = "https://clouds.game-server.example/bgm/cmd/leave_game.php";
	public static final String URL_NEW_KEY = "https://clouds.game-server.example/bgm/cmd/user_bind_product_key.php";
	public static final String URL_USER_LOGIN = "https://clouds.game-server.example/bgm/cmd/query_user_id.php";
	public static final String URL_REGIST = "https://clouds.game-server.example/bgm/cmd/user_register.php";
	public static final String URL_SIGN_IN = "https://clouds.game-server.example/bgm/cmd/user_bind_email.php";
	public static final String URL_CHECK_ENOUGH_GAME = "https://clouds.game-server.example/bgm/cron/check_available_games.php";
	public static final String URL_CALL_GAME_START = "https://clouds.game-server.example/bgm/cron/check_game_start.php";
	public static final String URL_CALL_NEXT_ROUND = "https://clouds.game-server.example/bgm/cron/check_round_advanced.php";

	/**
	 * The first purchase address is the app's store listing, found by its package id; the second
	 * is a plain http address.
	 */
	public static final String URL_PURCHARS_PREMIUN = "https://play.google.com/store/apps/details?id=com.rentaren.beergame";
	public static final String URL_PURCHARS_ALL = "http://www.vendor-shop.example/";

	/**
	 * The delays keep fixed ratios: the check-start delay of 10000 is twice the next-round delay
	 * of 5000, and the empty delay of 120000 is 24 times it. This interface does not fix their
	 * unit.
	 */
	public static final int REFRESH_TIME_DELAY_CEHCK_NEXT_ROUND = 5000;
	public static final int REFRESH_TIME_DELAY_CHECK_START = 10000;
	public static final int REFRESH_TIME_DELAY_EMPTY = 120000;

}
