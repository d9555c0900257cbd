// Stand-in for WeChat's API handle (billing).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	void registerApp(String appId);

	void sendReq(PayReq req);
}
