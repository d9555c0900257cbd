// Stands in for the device camera: one frame, the image file named by system property shop.camera.
package com.jallero.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraFrame {

	/** The frame, or null when shop.camera is unset or unreadable. */
	public static Bitmap grab() {
		String file = System.getProperty("shop.camera");
		if (file == null) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
