// Stand-in for Baidu map SDK start-up: accepts the call and does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
