/*
 * Names the fields posted for weekly round data and decisions, and the JSON keys of replies. These
 * are the result, the data, the current and listed round, the game id and status, and per-round
 * figures such as the decision, costs, inventory, orders, sales and back orders. Factory and
 * distributor replies carry extra delivery, demand and on-delivery keys.
 */
package com.rentaren.beergame.etc.connect;

/**
 * Json data key
 * 
 **/
public interface ConnectConfig_WeekMsgKeys {

	// === Post field==
	public static final String POST_uid = "uid";
	public static final String POST_gid = "gid";
	public static final String POST_minr = "min_r";
	public static final String POST_maxr = "max_r";
	public static final String POST_role = "role";
	public static final String POST_round = "r";
	public static final String POST_decision = "d";

	// === input tag ===
	public static final String TAG_data = "data";
	public static final String TAG_result = "result";
	public static final String TAG_current_round = "current_round";
	public static final String TAG_round = "round";

	// === Game Msg ===
	public static final String TAG_game = "game";
	public static final String TAG_gameID = "game_id";
	public static final String TAG_status = "status";

	// === current ===
	public static final String TAG_decision = "decision";
	public static final String TAG_cost = "inventory_cost";
	/**
	 * TAG_cost and TAG_sum_cost differ only by the sum_of_ prefix, which separates the inventory
	 * cost from its summed form.
	 */
	public static final String TAG_sum_cost = "sum_of_inventory_cost";
	public static final String TAG_inventory_qtn = "inventory_qtn";
	public static final String TAG_order_qtn = "order_qtn";
	public static final String TAG_sales_qtn = "sales_qtn";
	public static final String TAG_back_order_qtn = "back_order_qtn";
	public static final String TAG_dt_qtn = "downstream_inventory_qtn_remark_only";
	// ===used on factory ===
	public static final String TAG_deliver_qtn = "delivery_qtn";
	// ==== used on distributor ====
	public static final String TAG_demand_qtn = "demand_qtn";
	public static final String TAG_on_delivery_qtn = "on_delivery_qtn";

	// === used to show ===
	public static final String TAG_user_id = "user_id";
	public static final String TAG_user_type_remark_only = "user_type_remark_only";

	// === check if has send decision ===
	public static final String TAG_decisionHasSend_f = "user_id_f_confirm_decision";
	public static final String TAG_decisionHasSend_d = "user_id_d_confirm_decision";
	public static final String TAG_decisionHasSend_r = "user_id_r_confirm_decision";
	public static final String TAG_decisionHasSend_w = "user_id_w_confirm_decision";

	public static final String TAG_fore_cast_value = "fore_cast_value";

}
