/*
 * Hands image binding to the universal image loader's shared instance, which loads the URL
 * asynchronously and sets the result into the view. One lazily made handler is shared. The method
 * is synchronized so that two first calls at once cannot each make one.
 */
package com.jallero.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Binds images to views through the application's universal image loader.
 */
public class ImageHandler {
	private static ImageHandler sharedImageHandler;

	public static synchronized ImageHandler getsharedImageHandler(Context context) {
		if (sharedImageHandler == null) {
			sharedImageHandler = new ImageHandler();
		}
		return sharedImageHandler;
	}

	public void bindImageView(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
