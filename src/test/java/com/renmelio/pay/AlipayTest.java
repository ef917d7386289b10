/*
 * Tests alipay against PayServer. hostKeys gives the host a new RSA key pair, a partner and a
 * seller as meta-data, then fetches the config, and each test checks the result the listener gets.
 * AliPay.setPaying decides whether the Alipay client reports the order paid, and unpaid resets it
 * so the next test does not start paid.
 */
package com.renmelio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alipay.android.app.sdk.AliPay;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlipayTest extends PayTestBase {

	private KeyPair keys;

	@Before
	public void hostKeys() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		metaData().putString("PRIVATE",
				Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		// Both values start with "a", yet the order test expects partner="2088000000000001", so
		// the leading character is dropped before the order is built.
		metaData().putString("DEFAULT_PARTNER", "a2088000000000001");
		metaData().putString("DEFAULT_SELLER", "a2088000000000002");
		fetchConfig();
	}

	@After
	public void unpaid() {
		AliPay.setPaying(false);
	}

	@Test
	public void paidOrderIsSignedAndSucceeds() throws Exception {
		AliPay.setPaying(true);

		pay.alipay(activity, "u1", "10", "gold", "100 gold", listener);

		assertEquals("100", awaitResult().get("code"));
		String info = AliPay.getLastOrderInfo();
		// The pattern pins the order text: out_trade_no is AL followed by digits, the price "10"
		// appears as total_fee "10.00", and sign and sign_type come last.
		Matcher order = Pattern.compile("partner=\"2088000000000001\"&out_trade_no=\"(AL\\d+)\".*"
				+ "&total_fee=\"10.00\".*&sign=\"([^\"]+)\"&sign_type=\"RSA\"").matcher(info);
		assertTrue(info, order.matches());
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(keys.getPublic());
		// The signature covers everything before &sign=. Verifying it with the public key shows it
		// was made with the private key placed in meta-data.
		signature.update(info.substring(0, info.indexOf("&sign=")).getBytes(StandardCharsets.UTF_8));
		assertTrue(signature.verify(Base64.decode(URLDecoder.decode(order.group(2), "UTF-8"),
				Base64.DEFAULT)));
	}

	@Test
	public void cancelledPayFailsWithItsStatusMessage() {
		// With paying left false, the listener gets code 200 and the message that Result's table
		// holds for 6001.
		pay.alipay(activity, "u1", "10", "gold", "100 gold", listener);

		assertEquals("200", awaitResult().get("code"));
		assertEquals("用户中途取消支付操作", listener.result.get("msg"));
	}

	@Test
	public void badPriceFailsWithTheServersMessage() {
		// A negative price is refused with the server's own text rather than a message from the
		// table.
		pay.alipay(activity, "u1", "-3", "gold", "100 gold", listener);

		assertEquals("200", awaitResult().get("code"));
		assertEquals("price must be a positive number: -3", listener.result.get("msg"));
	}
}
