/*
 * Collects a gateway URL, a method and form parameters, builds the matching HttpGet or HttpPost,
 * and stores the status code and body of the response it is given. Callers set the scope first,
 * which sets the URL and adds the scope parameter. They then add params, call
 * getHttpRequestInstance and execute it with a client. Finally they pass the HttpResponse to
 * setHttpResponse before reading the status or body.
 */
package com.jallero.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * One synchronous request to the gateway and its response. The scope goes as the field "scope"
 * next to the request params.
 */
public class HttpRequestInstance {
	private static final String GATEWAY = "http://shop.example/api/wdh/gateway.php";
	private String url;
	/**
	 * POST is the default; only the exact string "GET" switches to a query string.
	 */
	private String method = HttpPost.METHOD_NAME;
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * Stays 0 until setHttpResponse runs.
	 */
	private int statusCode;
	private String responseString;

	/**
	 * The gateway: the system property shop.gateway when set.
	 */
	public static String gateway() {
		return System.getProperty("shop.gateway", GATEWAY);
	}

	/**
	 * Each call appends another scope parameter, so calling it twice sends two scope values.
	 */
	public void setHttpRequestURL(String scope) {
		url = gateway();
		params.add(new BasicNameValuePair("scope", scope));
	}

	public void setHttpRequestMethod(String method) {
		this.method = method;
	}

	/**
	 * Params are appended after scope in the map's iteration order.
	 */
	public void setHttpRequestParams(Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
	}

	public HttpUriRequest getHttpRequestInstance() throws UnsupportedEncodingException {
		if (HttpGet.METHOD_NAME.equals(method)) {
			// Example: scope "a.b" and {id: "3"} produce the gateway URL followed by
			// "?scope=a.b&id=3", with values percent-encoded as UTF-8.
			return new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
		}
		HttpPost post = new HttpPost(url);
		// Any method name other than GET gets a POST with a form-encoded UTF-8 body.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return post;
	}

	public void setHttpResponse(HttpResponse response) throws IOException {
		statusCode = response.getStatusLine().getStatusCode();
		// The whole body is read into memory as UTF-8 text; a response without an entity leaves
		// the string null.
		responseString = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public int getHttpResponseStatusCode() {
		return statusCode;
	}

	public String getHttpResponseString() {
		return responseString;
	}
}
