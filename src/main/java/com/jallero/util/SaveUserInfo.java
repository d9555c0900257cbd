package com.jallero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jallero.trade.User;

/**
 * The logged-in user, kept in SharedPreferences so it survives a restart: the same "userId" and
 * "userName" that StoreHelper and LoginPage read.
 */
public class SaveUserInfo {
	private static SaveUserInfo instance;

	public static synchronized SaveUserInfo getInstance() {
		if (instance == null) {
			instance = new SaveUserInfo();
		}
		return instance;
	}

	/**
	 * The saved user, or null when none is saved.
	 */
	public User getUser(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.contains("userId")) {
			return null;
		}
		User user = new User();
		user.setUserId(prefs.getInt("userId", 0));
		user.setUserName(prefs.getString("userName", ""));
		return user;
	}

	public void setUser(User user, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("userId", user.getUserId())
				.putString("userName", user.getUserName()).commit();
	}

	public void clearUser(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("userId").remove("userName").commit();
	}
}
