/*
 * Declares the entry points a host app calls. Every method returns void, so every outcome,
 * failures included, reaches a listener and never a return value. ChannelTest shows
 * getChannel(lid, phone, flag) delivering the list through onGetChannel with the same flag.
 */
package com.renmelio.pay;

import android.app.Activity;
import android.content.Context;

/**
 * The pay calls a host app makes. init first, then getChannel, which fetches the config that the
 * pay calls read.
 */
public interface KsPay {

	void init(Context c, PayListener payListener);

	void getChannel(String lid, String phone, String flag);

	void getChannel(String lid, String money, String phone, String flag);

	void webmmPay(String id, String price, String phone, String uid, WebmmListener listener);

	void verifyCode(String code);

	void smsPay(String channelId, String price, String uid, String phone, boolean directSend,
			SmsPayListener listener);

	void card(String number, String password, String uid, String operator, PayListener listener);

	void alipay(Activity context, String uid, String price, String subject, String body,
			PayListener listener);
}
