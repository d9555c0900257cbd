// Stand-in for Sina Weibo's access token: holds the "access_token" value of a bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String token;

	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.token = bundle == null ? null : bundle.getString("access_token");
		return accessToken;
	}
	public String getToken() {
		return token;
	}
}
