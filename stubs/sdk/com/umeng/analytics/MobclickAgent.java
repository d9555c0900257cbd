// Stand-in for UMeng analytics: accepts the call and does nothing.
package com.umeng.analytics;

public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}
}
