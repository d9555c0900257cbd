/*
 * Wraps one shared AsyncHttpClient. A caller sets the URL and the parameters, then calls get or
 * post, and the response goes to the given handler. Each instance keeps its own URL and
 * parameters, while the client is static and shared by all instances.
 */
package com.jallero.shop.http;

import android.content.Context;

import com.jallero.core.HttpRequestInstance;
import com.jallero.core.ServiceRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * Sends one ServiceRequest to the gateway: the field "scope" plus the request's params, as query
 * fields for get and as form fields for post.
 */
public class HttpUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();
	private Context context;
	private String url;
	private RequestParams params;

	public HttpUtils(Context context) {
		this.context = context;
	}

	public void setHttpRequestURL() {
		// Must be called before get or post, which send to whatever url holds at that moment.
		url = HttpRequestInstance.gateway();
	}

	/**
	 * The merchant login goes to the same gateway.
	 */
	public void setDemoHttpRequestUrL() {
		setHttpRequestURL();
	}

	public void setHttpRequestParams(ServiceRequest request) {
		// A fresh set on each call, so nothing carries over from an earlier request.
		params = new RequestParams();
		// "scope" goes in first, and the request's params follow in the map's iteration order.
		params.put("scope", request.getScope());
		for (Map.Entry<String, String> e : request.getParam().entrySet()) {
			params.put(e.getKey(), e.getValue());
		}
	}

	public RequestParams getHttpRequestParams() {
		return params;
	}

	public void get(JsonHttpResponseHandler handler) {
		client.get(context, url, params, handler);
	}

	/**
	 * Sends the same request as get.
	 */
	public void get2(JsonHttpResponseHandler handler) {
		get(handler);
	}

	public void post(JsonHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}
}
