/*
 * Builds the picture and update-APK folder paths under the external storage root; nothing here
 * creates the folders.
 */
package com.jallero.shop.activitys.util;

import android.os.Environment;

public class SdCardUtils {

	public static String getPicturePath() {
		return Environment.getExternalStorageDirectory() + "/jinnong/picture";
	}

	public static String getUpdateApkPath() {
		return Environment.getExternalStorageDirectory() + "/jinnong/apk";
	}
}
