/*
 * Whichever runs second, onCreateView or ShopFragment's call, shows the detail. A page created
 * after the detail arrived loads it at once; one created before is filled when detailWebview is
 * called. Both static methods do nothing until some page has inflated its views.
 */
package com.jallero.jinnong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallero.jinnong.R;

/**
 * The product page's picture-and-text page: a WebView showing ShopFragment.detailUrl (a URL or
 * HTML). ShopFragment calls the static methods when the product detail arrives, so the views are
 * static too: they belong to the latest page created.
 */
public class ShopDetailFragment extends Fragment {

	private static WebView webView;
	private static View description_null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.zd_shopdetaillayout, container, false);
		webView = (WebView) view.findViewById(R.id.detail_webview);
		description_null = view.findViewById(R.id.description_null);
		if (!TextUtils.isEmpty(ShopFragment.detailUrl)) {
			detailWebview();
		}
		return view;
	}

	public static void detailWebview() {
		if (webView == null) {
			return;
		}
		// detailUrl must not be null here; onCreateView checks it with isEmpty before calling.
		String detail = ShopFragment.detailUrl;
		// Any text starting with "http", so "https" too, is loaded as a URL. Everything else is
		// rendered as inline HTML with no base URL.
		if (detail.startsWith("http")) {
			webView.loadUrl(detail);
		} else {
			webView.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);
		}
		webView.setVisibility(View.VISIBLE);
		// The WebView and the empty-description view are swapped; null_detailUrl does the reverse.
		description_null.setVisibility(View.GONE);
	}

	public static void null_detailUrl() {
		if (webView == null) {
			return;
		}
		webView.setVisibility(View.GONE);
		description_null.setVisibility(View.VISIBLE);
	}
}
