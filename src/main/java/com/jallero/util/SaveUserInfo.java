/*
 * Stores the logged-in user as two StoreHelper keys and rebuilds it from them. Each call opens a
 * new StoreHelper on the given context, so the singleton itself holds no user state. clearUser
 * removes both keys, so getUser returns null afterwards.
 */
package com.jallero.util;

import android.content.Context;

import com.jallero.core.StoreHelper;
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
		StoreHelper store = new StoreHelper(context);
		// Only userId decides: a userName stored without a userId still means no saved user.
		if (store.getValueByKey("userId") == null) {
			return null;
		}
		User user = new User();
		user.setUserId(store.getInteger("userId"));
		user.setUserName(store.getString("userName"));
		return user;
	}

	public void setUser(User user, Context context) {
		StoreHelper store = new StoreHelper(context);
		store.setInteger("userId", user.getUserId());
		store.setString("userName", user.getUserName());
	}

	public void clearUser(Context context) {
		StoreHelper store = new StoreHelper(context);
		store.remove("userId");
		store.remove("userName");
	}
}
