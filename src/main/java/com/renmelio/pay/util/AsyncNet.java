/*
 * Holds only the callback type that NetUtils answers through.
 */
package com.renmelio.pay.util;

public class AsyncNet {

	/**
	 * Gets the server's answer on the thread that made the NetUtils, "null" when there was none.
	 */
	public interface NetCallback {
		void onResult(String result);
	}
}
