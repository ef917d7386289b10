/*
 * Adds to PayListener the step of the MM web pay that waits for the user.
 */
package com.renmelio.pay;

public interface WebmmListener extends PayListener {

	/**
	 * The MM site has sent the code to the phone: the host asks the user for it and calls
	 * KsPay.verifyCode.
	 */
	void onSmsCodeSent(String msg);
}
