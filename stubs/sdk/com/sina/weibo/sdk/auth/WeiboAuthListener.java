// Stand-in for Sina Weibo's authorisation callback.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle bundle);

	void onCancel();

	void onWeiboException(WeiboException e);
}
