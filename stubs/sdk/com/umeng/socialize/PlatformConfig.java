// Stand-in for UMeng share platform keys: accepts the calls and does nothing.
package com.umeng.socialize;

public class PlatformConfig {
	public static void setSinaWeibo(String key, String secret) {
	}
	public static void setWeixin(String appId, String secret) {
	}
	public static void setQQZone(String appId, String appKey) {
	}
}
