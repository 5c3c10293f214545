/*
 * Names the fields posted to join a game, including the role to take and the user name. It also
 * names the reply keys for the result, user id, role, game id, the four player ids and the round
 * limit.
 */
package com.rentaren.beergame.etc.connect;

public interface ConnectConfig_JoinNewGame {

	// === Post data ===
	public static final String POST_userID = "uid";
	public static final String POST_gameID = "gid";
	public static final String POST_token = "token";
	/**
	 * POST_join_role and TAG_role both hold "role", so the posted field and the returned field
	 * share one name.
	 */
	public static final String POST_join_role = "role";
	public static final String PARAM_short = "short";
	public static final String POST_f = "f";
	public static final String POST_username = "un";

	// === Get data ===
	public static final String TAG_result = "result";
	public static final String TAG_data = "data";
	public static final String TAG_userID = "user_id";
	public static final String TAG_role = "role";

	public static final String TAG_game_id = "game_id";
	public static final String TAG_player_id_f = "user_id_f";
	public static final String TAG_player_id_d = "user_id_d";
	public static final String TAG_player_id_r = "user_id_r";
	public static final String TAG_player_id_w = "user_id_w";
	public static final String TAG_max_round = "max_round";

}
