/*
 * Re-encodes a bitmap as JPEG at falling quality and returns a bitmap decoded from the last
 * encoding, leaving the input bitmap as it was.
 */
package com.jallero.shop.activitys.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class QualityCompressBitmap {

	/**
	 * Lowers the JPEG quality in steps of 10 until the picture is at most maxKb kilobytes.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, float maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Sizes count in whole kilobytes rounded down, so 103,000 bytes counts as 100; quality
		// never drops below 10, even if the result is still too large.
		while (baos.size() / 1024 > maxKb && quality > 10) {
			// Cleared so each pass measures only its own encoding.
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	}
}
