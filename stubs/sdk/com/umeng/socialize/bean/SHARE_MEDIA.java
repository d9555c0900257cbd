// Stand-in for UMeng share platforms.
package com.umeng.socialize.bean;

/**
 * This stub lists only four platforms, while UMeng's SHARE_MEDIA has many more.
 */
public enum SHARE_MEDIA {
	QZONE, WEIXIN_CIRCLE, QQ, WEIXIN
}
