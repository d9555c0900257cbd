/*
 * Wraps one SharedPreferences file, either the app default or a named one, with typed getters that
 * supply fixed defaults and setters that each commit synchronously. All default-file instances
 * share one file. A value such as sessionId, userId, userName or token written through one
 * instance is therefore seen by every other.
 */
package com.jallero.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key-value store over SharedPreferences. A missing String reads as "", a missing number as 0.
 */
public class StoreHelper {
	private SharedPreferences prefs;

	/**
	 * Every instance built this way points at the same default preferences file.
	 */
	public StoreHelper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public StoreHelper(Context context, String name, int mode) {
		prefs = context.getSharedPreferences(name, mode);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInteger(String key) {
		// A missing key reads as 0; a key stored with another type makes getInt throw
		// ClassCastException.
		return prefs.getInt(key, 0);
	}

	public void setInteger(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public void setLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Read back through getValueByKey, which returns it as a Float.
	 */
	public void setFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	/**
	 * The stored value as it is, or null.
	 */
	public Object getValueByKey(String key) {
		// getAll returns every entry, so the value keeps the type it was stored with, such as
		// Integer, String or Float.
		return prefs.getAll().get(key);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	/**
	 * Forgets the logged-in user.
	 */
	public void clearUserInfo() {
		// Removes all three keys in one commit; sessionId and the mall settings stay.
		prefs.edit().remove("userId").remove("userName").remove("token").commit();
	}
}
