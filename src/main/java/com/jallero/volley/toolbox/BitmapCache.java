/*
 * Serves as Volley's in-memory ImageCache, keyed by the string Volley passes. The LruCache budget
 * is 10 × 1024 × 1024 = 10,485,760 bytes. Because sizeOf counts each bitmap's byte count rather
 * than 1 per entry, least recently used bitmaps are evicted once their bytes pass that budget.
 */
package com.jallero.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache in memory: at most 10 MB of bitmaps.
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
