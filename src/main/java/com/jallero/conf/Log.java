/*
 * Sends every app message to the platform log at info level under one fixed tag.
 */
package com.jallero.conf;

/**
 * App logger: every message goes to android.util.Log at info level.
 */
public final class Log {
	private static final String TAG = "jinnong";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}
}
