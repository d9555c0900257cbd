// Stand-in for Sina Weibo's error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
