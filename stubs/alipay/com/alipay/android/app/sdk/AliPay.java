package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay client SDK, which no registry serves: it takes no payment. It answers
 * 6001 (cancelled) unless a test has called setPaying(true), and 4001 for an order info that
 * lacks partner, out_trade_no, total_fee or sign.
 */
public class AliPay {

	private static boolean paying;
	private static String lastOrderInfo;

	public AliPay(Activity activity, Handler handler) {
	}

	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/**
	 * The order info of the latest pay call.
	 */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}

	public String pay(String orderInfo) {
		lastOrderInfo = orderInfo;
		for (String field : new String[] {"partner", "out_trade_no", "total_fee", "sign"}) {
			if (!orderInfo.matches("(.*&)?" + field + "=\"[^\"]+\".*")) {
				return "resultStatus={4001};memo={" + field + " missing};result={}";
			}
		}
		if (paying) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
