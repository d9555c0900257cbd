/*
 * A WebView subclass with only the inflation constructor, plus a listener type that receives the
 * left and top scroll offsets.
 */
package com.jallero.shop.activitys.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}
}
