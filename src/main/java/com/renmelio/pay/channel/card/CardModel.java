/*
 * Submits a prepaid card's number and password to the card commit endpoint as a GET request, then
 * turns the JSON reply into a success or failure callback on the shared PayApplication. pay
 * returns at once, and the outcome arrives later through app's pay listener when NetThread
 * delivers the response.
 */
package com.renmelio.pay.channel.card;

import com.renmelio.pay.channel.webmm.WriteFile;
import com.renmelio.pay.config.CardConfig;
import com.renmelio.pay.config.Server;
import com.renmelio.pay.util.AsyncNet;
import com.renmelio.pay.util.NetThread;
import com.renmelio.pay.util.PayApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardModel {
	
	
	private PayApplication app = PayApplication.getInstance();
	
	public CardModel(){
	}
	
	/**
	 * 提交信息充值
	 */
	public void pay(String number,String password,String uid,String operator){
		//获取url
		String head = new CardConfig().getCardCommitUrl();
		//组装数据
		Map<String, String> param = new HashMap<String, String>();
        param.put("key", Server.getServerKey());
        // Every request sends type 3 and siteid 10001, and the operator argument is sent as
        // productid.
        param.put("type", "3");
        param.put("uid", uid);
        param.put("siteid", "10001");
        param.put("productid", operator);
        param.put("cardnumber", number);
        param.put("cardpass", password);
		//调用接口
        new NetThread().executeGet(head, param, new AsyncNet.NetCallback() {
			@Override
			public void onResult(String result) {
				try {
					// The raw response is appended to a file before parsing, so it is recorded
					// even when it is not valid JSON.
					WriteFile.appendToFile(result+"");
					JSONObject data = new JSONObject(result);
					JSONObject json = data.getJSONObject("result");
					String state = json.getJSONObject("data").getString("state");
					String mess = json.getJSONObject("data").getString("mess");
					// Only result.data.state decides the outcome: ok gives paySuccess with the
					// server's mess, error gives payFail with mess, and any other state gives
					// payFail with a fixed message. A missing key throws JSONException and ends in
					// the network-error failure.
					if("ok".equals(state)){
						app.paySuccess(mess, app.getPayListener());
					} else if("error".equals(state)) {
						app.payFail(mess, app.getPayListener());
					} else {
						app.payFail("充值失败", app.getPayListener());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					app.payFail("网络返回错误", app.getPayListener());
				}
			}
		});
	}
	
}
