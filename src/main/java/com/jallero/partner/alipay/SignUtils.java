/*
 * Builds an RSA private key from base64 PKCS8 text and returns a base64 SHA1withRSA signature of
 * the content.
 */
package com.jallero.partner.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	/**
	 * SHA1withRSA signature of the UTF-8 content, base64; the key is a base64 PKCS8 RSA key.
	 * Null when the key can't sign.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a bad key or a missing algorithm, is reduced to null after the
			// stack trace is printed, so callers must check for null.
			return null;
		}
	}
}
