package com.jallero.shop.http;

/**
 * Base of the app's reply handlers: a JSON handler of android-async-http.
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
