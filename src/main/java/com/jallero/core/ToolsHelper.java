/*
 * Static helpers: an MD5 hex digest, a two-button dialog that answers a WebView geolocation
 * prompt, and label styling from colour strings.
 */
package com.jallero.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import java.security.MessageDigest;

public class ToolsHelper {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			// Example: 16 digest bytes give 32 characters. The & 0xff turns a byte of -1 into 255,
			// which prints as "ff" instead of a sign-extended value.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5 and UTF-8. A null text fails inside the try and
			// comes out as a RuntimeException wrapping the NullPointerException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Asks the user whether the web page from origin may have the location (允许/拒绝), and answers
	 * the WebView's callback with the choice.
	 */
	public static void askLocation(Context context, final String origin,
			final GeolocationPermissions.Callback callback) {
		// Dismissing the dialog with the back key presses neither button, so neither listener runs
		// then.
		new AlertDialog.Builder(context)
				.setMessage(origin + " 请求获取您的位置")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The third argument false means the choice is not retained, so the page
						// is asked again on its next request.
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				}).show();
	}

	/**
	 * Shows tag_name on view as a label in the given word, background and border colours; a label
	 * whose colours Color.parseColor cannot read is hidden.
	 */
	public static void setTextViewStyle(TextView view, String tag_name,String word_color, String bg_color, String border_color) {
		// The text is set before the colours are parsed, so a hidden label still holds it. A
		// successful style never sets VISIBLE, so a view hidden earlier stays hidden.
		view.setText(tag_name);
		try {
			view.setTextColor(Color.parseColor(word_color));
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor(bg_color));
			// The corner radius of 5 and stroke width of 3 are raw pixels, not dp.
			gd.setCornerRadius(5);
			gd.setStroke(3, Color.parseColor(border_color));
			// View.setBackground requires API level 16.
			view.setBackground(gd);
		} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
			// Color.parseColor rejects a colour string it cannot parse ("" fails on its first
			// character); such a label is not shown.
			view.setVisibility(View.GONE);
		}
	}
}
