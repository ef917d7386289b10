package com.renmelio.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WebmmTest extends PayTestBase {

	@Test
	public void theCodeTheSiteSentPays() {
		fetchConfig();

		pay.webmmPay("201", "5", "13900139000", "u1", listener);
		await(() -> listener.codeSent != null);
		pay.verifyCode(server.mmCode("13900139000"));

		assertEquals("100", awaitResult().get("code"));
		assertEquals("MM pay done", listener.result.get("msg"));
	}

	@Test
	public void aWrongCodeFails() {
		fetchConfig();

		pay.webmmPay("201", "5", "13900139001", "u1", listener);
		await(() -> listener.codeSent != null);
		pay.verifyCode("x" + server.mmCode("13900139001"));

		assertEquals("200", awaitResult().get("code"));
		assertEquals("wrong code", listener.result.get("msg"));
	}

	@Test
	public void anIdTheConfigLacksFails() {
		fetchConfig();

		pay.webmmPay("101", "5", "13900139000", "u1", listener);

		assertEquals("200", awaitResult().get("code"));
		assertEquals("channelId不正确", listener.result.get("msg"));
	}
}
