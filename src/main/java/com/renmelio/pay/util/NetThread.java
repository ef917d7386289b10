/*
 * Builds a GET URL from the given parameters plus a channel entry. It then either passes the URL
 * to a new NetUtils for a background fetch reported through a callback, or fetches it on the
 * calling thread with up to two attempts.
 */
package com.renmelio.pay.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 网络请求封装
 */
public class NetThread {

	/**
	 * 异步网络请求接口封装
	 */
	public void executeGet(String url, Map<String, String> params,
			AsyncNet.NetCallback callback) {

		if (params == null) {
			params = new HashMap<String, String>();
		}
		// Writes into the caller's map and overwrites any existing channel key, so the map is
		// never empty after this.
		params.put("channel", Logcat.getChannel(PayApplication.getInstance().getContext()));

		String param = "";

		if (params.size() > 0) {
			param = param + "?";
		}

		Set<String> keys = params.keySet();
		Iterator<String> it = keys.iterator();

		while (it.hasNext()) {
			String key = it.next();
			String value = params.get(key);
			// Example: a=1 and channel=x give ?a=1&channel=x, in the map's iteration order.
			param = param + key + "=" + value;
			if (it.hasNext()) {
				param = param + "&";
			}
		}
		String requestUrl = url + param;
		new NetUtils().getServer(requestUrl, params, callback);
	}

	/**
	 * 同步网络请求接口封装
	 */
	public String get(String url, Map<String, String> params) {

		if (params == null) {
			params = new HashMap<String, String>();
		}

		params.put("channel", Logcat.getChannel(PayApplication.getInstance().getContext()));


		String param = "";

		if (params.size() > 0) {
			param = param + "?";
		}

		Set<String> keys = params.keySet();
		Iterator<String> it = keys.iterator();

		while (it.hasNext()) {
			String key = it.next();
			String value = params.get(key);
			param = param + key + "=" + value;
			if (it.hasNext()) {
				param = param + "&";
			}
		}

		String requestUrl = url + param;
		String response = null;
		// Stops at the first non-empty response; if both attempts fail, the second attempt's
		// result is returned.
		int cnum = 2;
		while (cnum > 0) {
			cnum--;

			response = HttpUtil.myhttpget(requestUrl);
			if (!TextUtils.isEmpty(response)) {
				break;
			}
		}

		return response;
	}
}
