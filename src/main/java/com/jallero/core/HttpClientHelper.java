/*
 * Lazily builds one DefaultHttpClient on the first call; the synchronized getter makes every
 * caller get that same instance.
 */
package com.jallero.core;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientHelper {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}
}
