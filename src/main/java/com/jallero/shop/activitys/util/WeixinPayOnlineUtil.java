/*
 * Makes the nonce, the timestamp in seconds and the upper-case MD5 signature for payment requests.
 */
package com.jallero.shop.activitys.util;

import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

/**
 * WeChat Pay client signing: the parameters as name=value joined by "&", then "key=" and the
 * md5 key, hashed with MD5 into upper-case hex.
 */
public class WeixinPayOnlineUtil {

	public static String genNonceStr() {
		// A random number from 0 to 9999, hashed into 32 lowercase hex characters.
		return md5(String.valueOf(new Random().nextInt(10000)));
	}

	public static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	public static String genAppSign(List<NameValuePair> params, String md5Key) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			// Pairs go in list order, unsorted, and each ends with '&', so [a=1, b=2] with key k
			// gives a=1&b=2&key=k.
			sb.append(p.getName()).append('=').append(p.getValue()).append('&');
		}
		sb.append("key=").append(md5Key);
		return md5(sb.toString()).toUpperCase();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// %02x prints every byte, negative ones included, as exactly two hex digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Wraps the checked exceptions from the digest lookup and the UTF-8 encoding.
			throw new RuntimeException(e);
		}
	}
}
