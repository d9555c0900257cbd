// Stand-in for WeChat's API factory (billing): the handle accepts requests and sends nothing back, so no payment is ever made.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public void registerApp(String id) {
			}
			@Override
			public void sendReq(PayReq req) {
			}
		};
	}
}
