/*
 * A dialog with no title bar that shows a message from its own layout, with a default message when
 * none is given.
 */
package com.jallero.shop.activitys.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.jallero.jinnong.R;

public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		this(context, "正在加载...");
	}

	public MyProgressDialog(Context context, String message) {
		super(context);
		// This must run before setContentView, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_progress_dialog);
		((TextView) findViewById(R.id.progress_message)).setText(message);
	}
}
