/*
 * Persists only the token string of an Oauth2AccessToken in a private preferences file and
 * rebuilds a token from it later. readAccessToken wraps the saved string in a Bundle under the
 * same key and hands it to the SDK's parseAccessToken, so any other field of the written token is
 * not kept.
 */
package com.jallero.conf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null token leaves any earlier saved value untouched.
		if (token == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a read right after this call already sees the new token.
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	/**
	 * Returns the saved token, or null when none was saved.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_ACCESS_TOKEN, null);
		if (token == null) {
			return null;
		}
		Bundle values = new Bundle();
		values.putString(KEY_ACCESS_TOKEN, token);
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
