/*
 * Names the reply keys, posted fields and bundle keys of the user center. Interface fields are
 * implicitly public static final, so the fields written without modifiers are constants too.
 */
package com.rentaren.beergame.etc.connect;

/**
 * Configs keys about user center
 * 
 **/
public interface ConnectConfig_User {

	@SuppressWarnings("hiding")
	public static final String TAG_result = "result";
	String TAG_data = "data";
	String TAG_uID = "user_id";
	String TAG_email = "email";
	String TAG_nickname = "nickname";
	String TAG_token = "daily_access_token";

	String TAG__license_type = "license_type";
	String TAG_errorMsg = "error-msg";

	String POST_mail = "ue";
	String POST_password = "pwd";
	String POST_uid = "uid";
	String POST_username = "un";
	/**
	 * The update fields add a 1 to ue, un and pwd, which keeps them distinct from the plain
	 * fields.
	 */
	String POST_update_mail = "ue1";
	String POST_update_name = "un1";
	String POST_update_password = "pwd1";

	public static final String BUNDLE_UID = "uid";
	public static final String BUNDLE_TOKEN = "token";
	public static final String BUNDLE_NAEM = "name";
	public static final String BUNDLE_UE = "ue";
	public static final String BUNDLE_USER_YPE = "type";

}
