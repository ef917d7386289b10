/*
 * Adds to PayListener the callback that hands the host an SMS to send itself.
 */
package com.renmelio.pay;

public interface SmsPayListener extends PayListener {

	/**
	 * With directSend false: the number and text the host sends itself.
	 */
	void onGetNumMessage(String number, String content);
}
