/*
 * Names the mail and password fields posted to log in and the result, user id and data keys of the
 * reply.
 */
package com.rentaren.beergame.etc.connect;

public interface ConnectConfig_Login {

	// === Post data ===
	public static final String POST_mail = "ue";
	public static final String POST_password = "pwd";

	// === Get data ===
	public static final String TAG_result = "result";
	public static final String TAG_uid = "user_id";
	public static final String TAG_data = "data";


}
