/*
 * Reads the user's id, name and token from the default preferences on every call. Missing values
 * read as 0 or "", which is how a user looks after StoreHelper.clearUserInfo.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.StoreHelper;

/**
 * The logged-in user as login stored it; user id 0 means nobody is logged in.
 */
public class LoginPage {

	public static int getUserid(Context context) {
		return new StoreHelper(context).getInteger("userId");
	}

	public static String getUsername(Context context) {
		return new StoreHelper(context).getString("userName");
	}

	public static String getUserToken(Context context) {
		return new StoreHelper(context).getString("token");
	}
}
