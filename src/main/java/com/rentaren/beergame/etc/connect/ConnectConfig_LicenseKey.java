/*
 * Names the fields posted to bind a product key and the reply keys for two key slots, each with a
 * bind date and an expiry date. It also gives the names used to pass those six values in a bundle.
 */
package com.rentaren.beergame.etc.connect;

public interface ConnectConfig_LicenseKey {

	// === Post ===
	public static final String POST_uid = "uid";
	public static final String POST_pid = "pid";
	public static final String POST_key = "key";
	/**
	 * POST_value_bg holds "bg", which also sits inside the reply key names key_bg_1 and key_bg_2.
	 */
	public static final String POST_value_bg = "bg";

	// === Get ===
	public static final String TAG_result = "result";
	public static final String TAG_uid = "user_id";
	public static final String TAG_data = "data";
	public static final String TAG_key_bg_1 = "key_bg_1";
	public static final String TAG_key_bg_2 = "key_bg_2";
	public static final String TAG_key_bg_1_bind_date = "key_bg_1_bind_date";
	public static final String TAG_key_bg_1_expire_date = "key_bg_1_expire_date";
	public static final String TAG_key_bg_2_bind_date = "key_bg_2_bind_date";
	public static final String TAG_key_bg_2_expire_date = "key_bg_2_expire_date";

	// === Bundle ===
	public static final String BUNDLE_KEY1 = "key1";
	public static final String BUNDLE_KEY_B_DATE1 = "b_date1";
	public static final String BUNDLE_KEY_E_DATE1 = "e_date1";
	public static final String BUNDLE_KEY2 = "key2";
	public static final String BUNDLE_KEY_B_DATE2 = "b_date2";
	public static final String BUNDLE_KEY_E_DATE2 = "e_date2";

}
