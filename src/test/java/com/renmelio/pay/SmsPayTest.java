/*
 * Tests smsPay through Robolectric's SmsManager shadow. A test waits for the SMS the SDK sends,
 * may have PayServer record it as delivered, then fires the sent and delivery intents the way the
 * phone would. Channel 101 polls and then pays or commits the order, channel 102 commits once
 * sent, and directSend false hands the number and text to the host.
 */
package com.renmelio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@Config(shadows = SmsPayTest.PhoneWithSim.class)
public class SmsPayTest extends PayTestBase {

	/** A phone with a SIM: Robolectric's SmsManager has no SMS service to name its subscription. */
	@Implements(SmsManager.class)
	public static class PhoneWithSim extends ShadowSmsManager {
		@Implementation
		protected int getSubscriptionId() {
			// Returns a fixed subscription id of 1, so SmsManager calls have a subscription to
			// use.
			return 1;
		}
	}

	@Before
	public void noSmsYet() {
		// Clears the last recorded SMS, so awaitSms and the assertNull below see only this test's
		// message.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/** Waits for the SMS the SDK sends, as the phone network gets it. */
	private TextSmsParams awaitSms() {
		await(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The phone reports the SMS sent and delivered. */
	private void fire(TextSmsParams sms) throws Exception {
		// RESULT_OK on both intents reports the SMS as sent and delivered to the receivers that
		// SmsModel registers.
		sms.getSentIntent().send(activity, Activity.RESULT_OK, null);
		sms.getDeliveryIntent().send(activity, Activity.RESULT_OK, null);
	}

	@Test
	public void withoutDirectSendTheHostGetsNumberAndText() {
		fetchConfig();

		pay.smsPay("101", "2", "u1", "13800138000", false, listener);

		await(() -> listener.content != null);
		assertEquals("10660001", listener.number);
		// Digits are stripped, so only the fixed letters are compared and the numbers in the text
		// are not checked.
		assertEquals("KS" + "SM", listener.content.replaceAll("\\d", ""));
		// With directSend false, the SDK itself sends nothing.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void modeOnePaysOnceTheSmsIsDelivered() throws Exception {
		fetchConfig();

		pay.smsPay("101", "2", "u1", "13800138000", true, listener);
		TextSmsParams sms = awaitSms();
		assertEquals("10660001", sms.getDestinationAddress());
		// The SMS is recorded at the server before the intents fire, so polling finds the pay and
		// reports code 100 with the money.
		server.deliverSms(sms.getDestinationAddress(), sms.getText());
		fire(sms);

		assertEquals("100", awaitResult().get("code"));
		assertEquals("2", listener.result.get("money"));
	}

	@Test
	public void modeOneCommitsTheOrderAfterFiveUnpaidPolls() throws Exception {
		fetchConfig();

		pay.smsPay("101", "2", "u1", "13800138000", true, listener);
		// The server never gets this SMS, so every poll finds it unpaid, and the order ends as
		// committed with code 101.
		fire(awaitSms());

		assertEquals("101", awaitResult().get("code"));
		assertEquals("订单已提交,请等待充值结果", listener.result.get("msg"));
	}

	@Test
	public void modeTwoCommitsTheOrderOnceSent() throws Exception {
		fetchConfig();

		// Channel 102 with money 4 reports code 101 once the sent intent fires.
		pay.smsPay("102", "4", "u1", "13800138000", true, listener);
		fire(awaitSms());

		assertEquals("101", awaitResult().get("code"));
	}

	@Test
	public void refusedBeforeAnyRequest() {
		// Forwards only onResult, so the SDK gets a listener that is neither an SmsPayListener nor
		// a WebmmListener.
		PayListener plain = new PayListener() {
			@Override
			public void onResult(Map<String, String> result) {
				listener.onResult(result);
			}

			@Override
			public void onGetChannel(List<ChannelData> list, String flag) {
			}
		};
		pay.init(activity, plain);
		// A null SmsPayListener is refused, and the message reaches the listener given to init.
		pay.smsPay("101", "2", "u1", "13800138000", true, null);
		assertEquals("未传递有效的回调接口", awaitResult().get("msg"));

		// Refused because no config has been fetched in this test yet. The message is checked
		// without awaiting, so this refusal reaches the listener before smsPay returns.
		pay.smsPay("101", "2", "u1", "13800138000", true, listener);
		assertEquals("读取配置文件错误", listener.result.get("msg"));

		pay.init(activity, listener);
		fetchConfig();
		// 201 is listed as an MM id, not an SMS id, so the SMS pay refuses it.
		pay.smsPay("201", "2", "u1", "13800138000", true, listener);
		assertEquals("200", listener.result.get("code"));
		assertEquals("channelId不正确", listener.result.get("msg"));
	}
}
