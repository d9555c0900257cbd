/*
 * Reports device facts: the ANDROID_ID secure setting, the build model, brand, release and SDK
 * level as one query-style string, and whether external storage is mounted. Instance methods use
 * the context given at construction; the static ones need no instance.
 */
package com.jallero.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * Facts about this device.
 */
public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * The device id (Android ID) standing in for the IMEI, which apps can no longer read.
	 */
	public String getIMEI() {
		return getDeviceID(context);
	}

	/**
	 * Model, brand and OS version in one string.
	 */
	public String getBaseStr() {
		return "model=" + Build.MODEL + "&brand=" + Build.BRAND + "&os=" + Build.VERSION.RELEASE + "&sdk=" + Build.VERSION.SDK_INT;
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean hasSDCard() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
