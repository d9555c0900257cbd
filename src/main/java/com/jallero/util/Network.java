/*
 * Answers connectivity questions from ConnectivityManager's active network: whether it is
 * connected, and which type it is. The type is -1 when there is no active network or it is not
 * connected. Both go through the same lookup, so they agree on what counts as offline.
 */
package com.jallero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

	public static boolean isContented(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE...), or -1
	 * when offline.
	 */
	public static int getNetworkMode(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
