/*
 * Returns three URLs from the config/shengfeng section of the XML config. Each comes from
 * Common.getValue with a dotted path and is null on any exception.
 */
package com.renmelio.pay.config;

public class ShengfengConfig {
	public String getShengFengPayMod() {
		String url = null;
		try {
			url = new Common().getValue("config.shengfeng.getpaymode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getShengfengChannel() {
		String url = null;
		try {
			url = new Common().getValue("config.shengfeng.getsmschannel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public String getShengfengPayStatus() {
		String url = null;
		try {
			url = new Common().getValue("config.shengfeng.paystatus");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

}
