// Stand-in for Sina Weibo's share media base.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
