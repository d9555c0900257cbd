// Stand-in for UMeng share image.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	/**
	 * The bitmap is ignored in this stub, while UMeng's UMImage keeps it as the image to share.
	 */
	public UMImage(Context context, Bitmap bitmap) {
	}
}
