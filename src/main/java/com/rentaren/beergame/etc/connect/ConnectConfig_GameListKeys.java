/*
 * Names the form fields posted for game-list requests and the JSON keys read back, covering each
 * game's id, name, round limit, start time, the four player ids, type, status and empty-seat data.
 */
package com.rentaren.beergame.etc.connect;

public interface ConnectConfig_GameListKeys {

	// === For Post ====
	public static final String POST_uid = "uid";
	public static final String POST_key = "key";
	public static final String POST_token = "token";
	public static final String POST_paid_token = "paid";
	/**
	 * POST_type shares the text "type" with TAG_game_type and TAG_type, so one word names both the
	 * posted field and the returned one.
	 */
	public static final String POST_type = "type";

	// === For Get ====
	public static final String TAG_data = "data";
	public static final String TAG_game = "game";
	public static final String TAG_game_id = "game_id";
	public static final String TAG_game_name = "game_name";
	public static final String TAG_max_round = "max_round";
	public static final String TAG_start_datetime = "start_datetime";
	public static final String TAG_player_id_f = "user_id_f";
	public static final String TAG_player_id_d = "user_id_d";
	public static final String TAG_player_id_r = "user_id_r";
	public static final String TAG_player_id_w = "user_id_w";
	public static final String TAG_game_type = "type";
	public static final String TAG_status = "status";
	public static final String TAG_type = "type";
	public static final String TAG_empty = "empty";
	public static final String TAG_emptys = "emptys";

}
