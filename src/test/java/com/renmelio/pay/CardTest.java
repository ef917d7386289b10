/*
 * Tests card pay against PayServer. A card registered there with its number and password is
 * accepted, a wrong password fails, and in each case the server's message is passed on as msg.
 */
package com.renmelio.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTest extends PayTestBase {

	@Test
	public void registeredCardIsPaid() {
		fetchConfig();
		server.registerCard("YD", "1111", "secret");

		pay.card("1111", "secret", "u1", "YD", listener);

		assertEquals("100", awaitResult().get("code"));
		assertEquals("card 1111 accepted", listener.result.get("msg"));
	}

	@Test
	public void wrongPasswordFailsWithTheServersMessage() {
		fetchConfig();
		server.registerCard("YD", "2222", "secret");

		pay.card("2222", "guess", "u1", "YD", listener);

		assertEquals("200", awaitResult().get("code"));
		assertEquals("wrong password for card 2222", listener.result.get("msg"));
	}
}
