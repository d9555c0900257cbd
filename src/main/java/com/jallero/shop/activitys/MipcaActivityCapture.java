/*
 * Shows one grabbed camera frame and decodes it with ZXing through a handler on the main looper.
 * onCreate grabs the frame into a field, displays it and posts a decode message. The handler
 * decodes, then posts itself a success or failure message, so each outcome is handled in a second
 * pass. Success returns the text to the caller and closes the screen; failure only updates the
 * hint and shows a toast.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jallero.camera.CameraFrame;
import com.jallero.conf.Log;
import com.jallero.jinnong.R;

/**
 * Scans one camera frame for a QR code or bar code. On success the text goes back under
 * "result" with RESULT_OK; otherwise the screen says so and stays (result RESULT_CANCELED).
 */
public class MipcaActivityCapture extends BaseActivity {

	/**
	 * The grabbed frame, shown on screen and read by decode; null when nothing was grabbed.
	 */
	private Bitmap frame;

	/**
	 * Bound to the main looper, so decoding and every view update run on the UI thread, in message
	 * order.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode) {
				String text = decode();
				// The message code is chosen from whether text is null, and the text travels as
				// obj, so obj is null on failure.
				sendMessage(obtainMessage(text == null ? R.id.decode_failed : R.id.decode_succeeded, text));
			} else if (msg.what == R.id.decode_succeeded) {
				Log.i("扫描结果：" + msg.obj);
				setResult(RESULT_OK, new Intent().putExtra("result", (String) msg.obj));
				finish();
			} else {
				((TextView) findViewById(R.id.capture_hint)).setText("未能识别二维码/条码");
				Toast.makeText(MipcaActivityCapture.this, "扫描失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitleContent("扫一扫");
		frame = CameraFrame.grab();
		((ImageView) findViewById(R.id.capture_frame)).setImageBitmap(frame);
		// Posted rather than called, so decoding starts after onCreate has returned and the frame
		// is already on the image view.
		handler.sendEmptyMessage(R.id.decode);
	}

	private String decode() {
		// A missing frame is handled like an unreadable code and ends in the failure branch.
		if (frame == null) {
			return null;
		}
		int w = frame.getWidth(), h = frame.getHeight();
		// One ARGB int per pixel; a 640x480 frame needs 307,200 entries.
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			// RGBLuminanceSource turns the ARGB pixels into grey values, HybridBinarizer
			// thresholds them into black and white, and MultiFormatReader tries every format it
			// supports.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
