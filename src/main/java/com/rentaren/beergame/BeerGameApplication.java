/*
 * Holds the session state shared across screens: user ID, user name, daily token, the key list,
 * student flag, current mode and selected key, all static, so every activity in the process sees
 * the same values. The three per-mode game IDs are instance fields; each setter first commits the
 * value to the "rentaRen_BeerGame" preferences file, then updates the field. getToken combines the
 * daily token with the pro flag to choose which token to return.
 */
package com.rentaren.beergame;

import android.app.Application;
import android.content.SharedPreferences;

import com.rentaren.beergame.data.cls.Key;

import java.util.ArrayList;

public class BeerGameApplication extends Application {

	/**
	 * -1 means no user has been set; FirstTimeActivity replaces it with the server's ID after
	 * login or registration.
	 */
	private static int uID = -1;
	private static String userName = null;
	private static String dailyToken = null;
	/**
	 * getKeys hands out this same list rather than a copy, so any change a caller makes to it
	 * changes the shared state.
	 */
	private static ArrayList<Key> keys = new ArrayList<Key>();
	
	// when isPro, getToken falls back to "paid"
	private static boolean isPro = false;
	private static boolean isStudent = false;
	/**
	 * Changed only through setCurrentMode; it starts at 1.
	 */
	private static int currentMode = 1;

	// current game IDs per mode
	private int currentGameID_single = 0;
	/**
	 * These IDs start at 0 and are not read back from preferences here, so a getter returns 0
	 * until its setter has run in this process.
	 */
	private int currentGameID_muti = 0;
	private int currentGameID_course = 0;
	
	/**
	 * Empty string means no key is selected.
	 */
	private static String selectKey = "";

	public static String getUserName() {
		return userName;
	}
	public static void setUserName(String username) {
		BeerGameApplication.userName = username;
	}

	public static int getuID() {
		return uID;
	}

	public static void setuID(int uid) {
		uID = uid;
	}

	public int getCurrentGameID_single() {
		return currentGameID_single;
	}

	public void setCurrentGameID_single(int currentGameID_single) {
		SharedPreferences sp = this.getSharedPreferences("rentaRen_BeerGame", MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putInt("current_single", currentGameID_single);
		// commit writes synchronously before the field changes, so the stored and in-memory values
		// match once the method returns.
		se.commit();
		this.currentGameID_single = currentGameID_single;
	}

	public int getCurrentGameID_muti() {
		return currentGameID_muti;
	}

	public void setCurrentGameID_multi(int currnetGameID_muti) {
		SharedPreferences sp = this.getSharedPreferences("rentaRen_BeerGame", MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putInt("current_muti", currnetGameID_muti);
		se.commit();
		this.currentGameID_muti = currnetGameID_muti;
	}

	public int getCurrentGameID_course() {
		return currentGameID_course;
	}

	public void setCurrentGameID_course(int currentGameID_course) {
		SharedPreferences sp = this.getSharedPreferences("rentaRen_BeerGame", MODE_PRIVATE);
		SharedPreferences.Editor se = sp.edit();
		se.putInt("current_course", currentGameID_course);
		se.commit();
		this.currentGameID_course = currentGameID_course;
	}

	public static String getToken() {
		// Example: not pro with dailyToken null returns null; pro with dailyToken null or ""
		// returns "paid"; any other token is returned as is.
		if(!isPro) {
			return dailyToken;
		} else {
			if(dailyToken == null || dailyToken.equals(""))
				return "paid";
			else
				return dailyToken;
		}	
	}

	public static void setToken(String loginToken) {
		dailyToken = loginToken;
	}

	public void login () {
	}

	public void checkPro() {
	}

	public static boolean isPro() {
		return isPro;
	}
	
	public static boolean isStudent() {
		return isStudent;
	}

	public static void setStudent(boolean isStudent){
		BeerGameApplication.isStudent = isStudent;
	}

	public static ArrayList<Key> getKeys() {
		return keys;
	}

	public static void addKeys(Key key) {
		BeerGameApplication.keys.add(key);
	}

	public static int getCurrentMode() {
		return currentMode;
	}

	public static void setCurrentMode(int currentMode) {
		BeerGameApplication.currentMode = currentMode;
	}

	public static String getSelectKey() {
		return selectKey;
	}

	public static void setSelectKey(String selectKey) {
		BeerGameApplication.selectKey = selectKey;
	}

}
