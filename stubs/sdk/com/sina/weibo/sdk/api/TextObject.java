// Stand-in for Sina Weibo's share text.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
