/*
 * Signs order text for Alipay with RSA. The host's base64 key is turned into a PrivateKey again on
 * every call.
 */
package com.renmelio.pay.channel.alipay.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Rsa {

	/**
	 * SHA1withRSA over the UTF-8 content with the base64 PKCS#8 private key; the signature in
	 * base64.
	 */
	public static String sign(String content, String privateKey) throws GeneralSecurityException {
		// With Base64.DEFAULT, line breaks are skipped, so a key pasted with wrapped lines still
		// decodes. A key that is not PKCS#8 RSA throws InvalidKeySpecException, which is a
		// GeneralSecurityException.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP keeps the signature on one line. AlipayTest URL-decodes the sign value before it
		// checks it against the text before &sign=.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
