/*
 * Logging hook whose only method has an empty body, so any text passed to it is discarded.
 */
package com.renmelio.pay.util;

public class LogUtil {
	public static void i(String text) {
	}
}
