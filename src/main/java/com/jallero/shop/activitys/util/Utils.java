/*
 * Shortcuts that show a toast for the given duration and convert dp to pixels through DensityUtil.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static void show(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static int dip2px(Context context, float dp) {
		return DensityUtil.dipTopx(context, dp);
	}
}
