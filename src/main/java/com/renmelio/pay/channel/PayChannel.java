package com.renmelio.pay.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renmelio.pay.ChannelData;
import com.renmelio.pay.DataConstant;
import com.renmelio.pay.PayListener;
import com.renmelio.pay.config.ChannelConfig;
import com.renmelio.pay.impl.UtilImpl;
import com.renmelio.pay.util.AsyncNet;
import com.renmelio.pay.util.DeviceInfo;
import com.renmelio.pay.util.DownLoadConfig;
import com.renmelio.pay.util.LogUtil;
import com.renmelio.pay.util.NetThread;
import com.renmelio.pay.util.PayApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取通道信息
 * 
 */
public class PayChannel {
	private PayApplication app;
	private Context context;
	private PayListener callback;
	private List<ChannelData> list;
	private String lid, flag;
	String money;
	String phone;

	// 对于配置文件需要下载的处理
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean isDownloadOk = (boolean) msg.obj;
			LogUtil.i("下载配置文件：" + isDownloadOk);
			if (isDownloadOk) {
				getChannel();
			} else {
				app.payFail("下载配置文件失败", app.getPayListener());
			}
		}
	};

	public PayChannel(Context context) {
		this.context = context;
		app = PayApplication.getInstance();
	}

	public void charge(String lid, String money, String phone,PayListener callback, String flag,
			boolean needDownloadConfig) {
		this.callback = callback;
		this.flag = flag;
		this.lid = lid;
		this.money = money;
		this.phone = phone;
		// 始终下载配置文件，needDownloadConfig 未被使用
		String url = "http://news.payconfig.example/iframe/config/sdk.xml";
		downloadconfig(url);
	}

	/**
	 * 从服务端获取通道
	 */
	private void getChannel() {
		AsyncNet.NetCallback netCallback = new AsyncNet.NetCallback() {
			@Override
			public void onResult(String result) {
				try {
					LogUtil.i("通道获取完成");
					JSONObject json_result = new JSONObject(result).getJSONObject("result");
					int code = json_result.getJSONObject("status").getInt("code");
					if (code != 0) {
						app.payFail(json_result.getJSONObject("status").getString("msg"), app.getPayListener());
					} else {
						JSONObject json_data = json_result.getJSONObject("data");
						List<ChannelData> list = new ArrayList<ChannelData>();
						chargeAnalyzeAllChannel(list, json_data);
						PayChannel.this.list = list;
						LogUtil.i("通道解析获取完成");
						callback.onGetChannel(list, flag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					app.payFail("获取通道时网络返回错误", app.getPayListener());
				}
			}
		};
		queryChannel(lid, phone, netCallback);
	}

	/**
	 * 下载服务端配置文件
	 * 
	 * @param url
	 *            下载地址
	 */
	private void downloadconfig(final String url) {
		new Thread() {
			@Override
			public void run() {
				boolean isDownloadOk = false;
				for (int i = 2; i > 0; i--) {
					// 下载配置文件
					isDownloadOk = DownLoadConfig.downloadToCache(url);
					if (isDownloadOk) {
						break;
					}
				}
				LogUtil.i("下载xml:" + isDownloadOk);
				if (isDownloadOk) {
					LogUtil.i("初始化UtilImpl");
					// 下载jar包，通过获取配置文件相关信息
					UtilImpl util = new UtilImpl();
					util.init(context);
					LogUtil.i("当前版本：" + util.getVersion() + "，最新版本：" + util.getLastestVersion());
					if (util.getVersion() < util.getLastestVersion()) {
						LogUtil.i("下载最新jar包");
						for (int j = 2; j > 0; j--) {
							// 下载Jar包
							LogUtil.i("jar包:" + util.getJarUrl());
							isDownloadOk = DownLoadConfig.downloadJar(util.getJarUrl());
							if (isDownloadOk) {
								break;
							}
						}
					} else {
						LogUtil.i("jar包无更新");
					}
				}
				Message msg = downloadHandler.obtainMessage(1);
				msg.obj = isDownloadOk;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 解析服务器返回的数据，并封装成数据集合
	 */
	private void chargeAnalyzeAllChannel(List<ChannelData> list, JSONObject json_data) {
		JSONObject sms = null;
		try {
			sms = json_data.getJSONObject("sms");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		JSONObject alipay = null;
		try {
			alipay = json_data.getJSONObject("alipay");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject card = null;
		try {
			card = json_data.getJSONObject("card");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (sms != null) {
			try {
				JSONArray data = sms.getJSONArray("data");
				addListItem(list, data, sms.getString("title"), "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (alipay != null) {
			try {
				JSONArray data = alipay.getJSONArray("data");
				addListItem(list, data, alipay.getString("title"), "2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (card != null) {
			try {
				JSONArray data = card.getJSONArray("data");
				addListItem(list, data, card.getString("title"), "3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 封装数据
	 * 
	 * @param type
	 *            通道编号
	 * @throws JSONException
	 */
	private void addListItem(List<ChannelData> list, JSONArray data, String title, String type) throws JSONException {
		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			String id = obj.getString("id");
			String operators = obj.getString("operators");
			String sellerName = obj.getString("sellerName");
			String lid = obj.getString("lid");
			String money = obj.getString("money");
			String type1 = obj.getString("type");
			String eglob = obj.getString("eglob");
			ChannelData c = new ChannelData(id, operators, sellerName, lid, money, type1, title,type, eglob);
			list.add(c);
		}
	}

	// 以下为网络通信，从服务器获取数据
	// lid：String渠道号
	// mob：String电话号码
	private void queryChannel(String lid, String mob, AsyncNet.NetCallback netCallback) {
		DeviceInfo device = new DeviceInfo(context);
		Map<String, String> logmap = new HashMap<String, String>();
		logmap.put("mobile", device.getNativePhoneNumber());
		logmap.put("phone", device.getBuildMode());
		logmap.put("version", String.valueOf(DataConstant.version));
		logmap.put("ip", device.getIP());
		JSONObject json = new JSONObject(logmap);
		Map<String, String> map = new HashMap<String, String>();
		map.put("log", URLEncoder.encode(json.toString()));
		// 放入LID渠道号
		map.put("lid", lid);
		if (!TextUtils.isEmpty(mob)) {
			map.put("mob", mob);
		}
		String url = new ChannelConfig().getChannelUrl();
		if (TextUtils.isEmpty(url))
			app.payFail("数据解析错误，请重试", app.getPayListener());
		else
			new NetThread().executeGet(url, map, netCallback);
	}
}
