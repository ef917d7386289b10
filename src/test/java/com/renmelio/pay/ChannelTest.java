/*
 * Tests getChannel and the config it downloads, UtilImpl's reads of that config, and NetUtils
 * callbacks. Each test calls the KsPayImpl that PayTestBase sets up and waits on the Recorder's
 * values.
 */
package com.renmelio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renmelio.pay.impl.UtilImpl;
import com.renmelio.pay.util.NetUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedMessageQueue;

public class ChannelTest extends PayTestBase {

	@Test
	public void getChannelGivesTheLidsChannelsAndFetchesTheNewerJar() {
		// The phone and flag go with the request, and only the flag comes back, unchanged, in
		// onGetChannel.
		pay.getChannel("1001", "13800138000", "flag-7");
		await(() -> listener.channels != null);

		assertEquals("flag-7", listener.flag);
		assertEquals(4, listener.channels.size());
		ChannelData first = listener.channels.get(0);
		assertEquals(Arrays.asList("101", "YD", "Demo Games", "1001", "2", "1", "短信支付", "1", "0"),
				Arrays.asList(first.getId(), first.getOperators(), first.getSellerName(),
						first.getLid(), first.getMoney(), first.getType(), first.getTitle(),
						first.getChannelType(), first.getEglob()));
		assertEquals("3", listener.channels.get(3).getChannelType());
		// Both files land in the cache dir: the config as kspayconfig.xml, and the jar under the
		// last part of its address, because the config's version 2 is above the library's 1.
		assertTrue(new File(activity.getCacheDir(), "kspayconfig.xml").isFile());
		assertTrue(new File(activity.getCacheDir(), "kspay_2.jar").isFile());
	}

	@Test
	public void unknownLidFailsWithTheServersMessage() {
		// This four-argument form takes lid, money, phone and flag, so "4" is the money and the
		// phone is null.
		pay.getChannel("999", "4", null, "f");

		assertEquals("200", awaitResult().get("code"));
		assertEquals("unknown lid 999", listener.result.get("msg"));
	}

	@Test
	public void failedConfigDownloadFails() {
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy port at 1 makes the config download fail, and the finally restores
		// the port for later tests.
		System.setProperty("http.proxyPort", "1");
		try {
			// false is a boolean, so this calls a getChannel overload of KsPayImpl beyond the two
			// declared in KsPay.
			pay.getChannel("1001", null, "f", false);
			assertEquals("200", awaitResult().get("code"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("下载配置文件失败", listener.result.get("msg"));
	}

	@Test
	public void utilReadsTheDownloadedConfig() {
		fetchConfig();
		UtilImpl util = new UtilImpl();
		util.init(activity);

		// These match the config PayServer serves: two SMS ids, one MM id, version 2 above the
		// library's 1, and the jar address.
		assertEquals("^1[3-9][0-9]{9}$", util.getPhoneFormat());
		assertEquals(Arrays.asList("101", "102"), util.getSmsChannelId());
		assertEquals(Arrays.asList("201"), util.getMMChannelId());
		assertEquals(1, util.getVersion());
		assertEquals(2, util.getLastestVersion());
		assertEquals("http://news.payconfig.example/iframe/config/kspay_2.jar", util.getJarUrl());
	}

	@Test
	public void twoRequestsOnOneNetUtilsAnswerEachItsOwnCallback() throws Exception {
		ShadowPausedMessageQueue queue =
				(ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
		// Counts the messages already queued, so the wait below looks for exactly two new ones.
		int queued = queue.internalGetSize();
		NetUtils net = new NetUtils();
		String[] answers = new String[2];
		net.getServer("http://news.example/iframe/sdk/channel?lid=998", null, r -> answers[0] = r);
		net.getServer("http://news.example/iframe/sdk/channel?lid=999", null, r -> answers[1] = r);
		// Both answers are queued before the main thread handles either.
		for (long end = System.currentTimeMillis() + 30000; queue.internalGetSize() < queued + 2
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		// Handles both queued answers in one pass, which shows that each answer reaches its own
		// callback even when they are delivered back to back.
		shadowOf(Looper.getMainLooper()).idle();

		// String.valueOf keeps a missing answer from throwing, so the assertion reports false
		// instead.
		assertTrue(String.valueOf(answers[0]).contains("unknown lid 998"));
		assertTrue(String.valueOf(answers[1]).contains("unknown lid 999"));
	}
}
