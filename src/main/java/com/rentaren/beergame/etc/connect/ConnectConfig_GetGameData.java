/*
 * Names the fields posted to ask for one game's data and the JSON keys of the reply. These cover
 * the four player ids and their decision-confirmed flags, per-role delivery and order delays,
 * stock and back-order costs, the name, the round limit and the start time.
 */
package com.rentaren.beergame.etc.connect;

public interface ConnectConfig_GetGameData {

	public static final String POST_f = "f";
	public static final String POST_gid = "gid";
	/**
	 * params_short holds the same "short" text as PARAM_short in ConnectConfig_JoinNewGame.
	 */
	public static final String params_short = "short";

	public static final String TAG_data = "data";
	public static final String TAG_game_id = "game_id";
	public static final String TAG_status = "status";
	public static final String TAG_user_f = "user_id_f";
	public static final String TAG_user_d = "user_id_d";
	public static final String TAG_user_r = "user_id_r";
	public static final String TAG_user_w = "user_id_w";
	public static final String TAG_type = "type";
	/**
	 * Delivery delays use the suffixes f, w, d and v, while order delays use f, d, r and w, so the
	 * two sets are not keyed by the same letters.
	 */
	public static final String TAG_deliver_delay_f = "delivery_delay_f";
	public static final String TAG_deliver_delay_w = "delivery_delay_w";
	public static final String TAG_deliver_delay_d = "delivery_delay_d";
	public static final String TAG_deliver_delay_v = "delivery_delay_v";
	public static final String TAG_order_delay_f = "order_delay_f";
	public static final String TAG_order_delay_d = "order_delay_d";
	public static final String TAG_order_delay_r = "order_delay_r";
	public static final String TAG_order_delay_w = "order_delay_w";
	public static final String TAG_stock_cost = "stock_cost";
	public static final String TAG_back_order_cost = "back_order_cost";
	public static final String TAG_game_name = "game_name";
	public static final String TAG_max_round = "max_round";
	public static final String TAG_start_datetime = "start_datetime";
	/**
	 * These four values equal the TAG_decisionHasSend keys in ConnectConfig_WeekMsgKeys, so both
	 * interfaces name the same confirm fields.
	 */
	public static final String TAG_send_f = "user_id_f_confirm_decision";
	public static final String TAG_send_d = "user_id_d_confirm_decision";
	public static final String TAG_send_r = "user_id_r_confirm_decision";
	public static final String TAG_send_w = "user_id_w_confirm_decision";
}
