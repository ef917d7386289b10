/*
 * Starts an SMS pay by handing the arguments to a new SmsModel. Nothing is kept here between pays.
 */
package com.renmelio.pay.channel.sms;

public class SmsControl {

	/**
	 * Each SMS pay gets a new SmsModel, which registers its receivers until the pay ends.
	 */
	public void sms(String price, String uid, String phone, boolean directSend) {
		new SmsModel().channel(price, uid, phone, directSend);
	}
}
