/*
 * Converts dp to pixels for the screen's density.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;

public class DensityUtil {

	public static int dipTopx(Context context, float dp) {
		// Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 is 4.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
