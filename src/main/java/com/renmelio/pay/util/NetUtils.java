/*
 * Network helpers: static checks for connectivity and empty responses, and toast messages for
 * failures. It also offers an asynchronous GET that runs on ThreadPool and delivers its result
 * through a Handler message to the thread that created the instance.
 */
package com.renmelio.pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import java.util.Map;

public class NetUtils  {

	/**
	 * Bound to the Looper of the thread that constructs NetUtils, so callbacks run on that thread;
	 * Handler() throws if that thread has no Looper.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Each message carries its own request's callback with the response.
			Pair<AsyncNet.NetCallback, String> result = (Pair<AsyncNet.NetCallback, String>) msg.obj;
			switch (msg.what) {

			case 1:
				result.first.onResult(result.second);
				break;
			}
		}
	};

	/**
	 * 帮助函数
	 * 判断网络是否可用
	 */
	public static boolean isAvailabe(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				// Only the active network is checked; true needs it to be non-null, connected and
				// in state CONNECTED.
				NetworkInfo[] networks = new NetworkInfo[1];
				networks[0] = connectivityManager.getActiveNetworkInfo();
						for (NetworkInfo network : networks) {
							if ((network != null)
									&& (network.isConnected())
									&& (network.getState() == NetworkInfo.State.CONNECTED))
							return true;
					}
			}
		} catch (Exception ex) {
			// Any exception is logged and the method falls through to return false.
			Log.v("error", ex.toString());
		}
		return false;
	}

	/**
	 * 帮助函数
	 * Toast网络连接不可用
	 */
	public static void netUnAvilable(Context context) {
		Toast.makeText(context, "网络连接不可用", Toast.LENGTH_LONG).show();
	}

	/**
	 * 帮助函数
	 * 判断网络返回是不是无数据
	 */
	public static boolean isNetNull(Object response) {

		// Null, or an object whose toString is empty, counts as no data.
		if (response == null || TextUtils.isEmpty(response.toString())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 帮助函数
	 * Toast网络返回错误
	 */
	public static void netError(Context context) {
		Toast.makeText(context, "网络返回错误", Toast.LENGTH_LONG).show();
	}

	/**
	 * 帮助函数
	 * Toast网络返回错误
	 */
	public static void netError(Context context, String extramsg) {
		Toast.makeText(context, "网络返回错误" + extramsg, Toast.LENGTH_LONG).show();
	}

	public void getServer(final String url, final Map<String, String> params,
			final AsyncNet.NetCallback callback) {
		ThreadPool.getInstance().addTask(new Runnable() {

			@Override
			public void run() {

				String response = null;
				int cnum = 2;
				while (cnum > 0) {
					cnum--;
					// Up to two attempts, stopping at the first non-empty response.
					response = HttpUtil.myhttpget(url);
					if (!TextUtils.isEmpty(response)) {
						break;
					}
				}
				Message msg = handler.obtainMessage(1);
				// Appending "" turns a null response into the text "null", so the callback always
				// receives a non-null String.
				msg.obj = Pair.create(callback, response + "");
				msg.sendToTarget();

			}
		});
	}

}
