/*
 * Loads one image on an AsyncTask worker through the universal image loader's shared instance,
 * blocking that thread until it returns. It then sets the bitmap into the view given at
 * construction on the UI thread. A null result leaves the view's current image.
 */
package com.jallero.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads one image in the background and shows it in the view when it arrives.
 */
public class AsyncLoadImageView extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;
	private String url;

	public AsyncLoadImageView(Context context, ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
