/*
 * Process-wide holder of payment state, reached through a lazily created singleton: the Android
 * context, listeners, product name, price and a lazily made SmsPay record. It also reports payment
 * results by building a map of code, message and money and passing it to the given PayListener.
 */
package com.renmelio.pay.util;

import android.content.Context;

import com.renmelio.pay.PayListener;
import com.renmelio.pay.SmsPayListener;
import com.renmelio.pay.WebmmListener;

import java.util.HashMap;
import java.util.Map;

public class PayApplication	 {

	private Context context;
	private WebmmListener webmmListener;
	private PayListener payListener;
	private SmsPayListener smsPayListener;
	private String productname;
	private String price;
	private SmsPay smsPay;

	public final String cacheName = "kspayconfig.xml";

	public SmsPayListener getSmsPayListener() {
		return smsPayListener;
	}

	public void setSmsPayListener(SmsPayListener smsPayListener) {
		this.smsPayListener = smsPayListener;
	}

	public PayListener getPayListener() {
		return payListener;
	}

	public void setPayListener(PayListener payResultListener) {
		payListener = payResultListener;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public WebmmListener getWebmmListener() {
		return webmmListener;
	}

	public void setWebmmListener(WebmmListener webmmListener) {
		this.webmmListener = webmmListener;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String name) {
		productname = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Created on the first call and reused afterward; as an inner class it is tied to this
	 * PayApplication instance.
	 */
	public SmsPay getSmsPay() {
		if(smsPay==null){
			smsPay = new SmsPay();
		}
	    return smsPay;
	}

	
	
	private static PayApplication app = null;

	private PayApplication() {
	}

	/**
	 * The first call creates the instance and later calls return it. NetThread's request methods
	 * read getContext, which stays null until setContext is called.
	 */
	public static PayApplication getInstance() {
		if (app == null) {
			app = new PayApplication();
		}
		return app;
	}
	/**
	 * Runs after every result callback; its body is empty.
	 */
	private void over(){
	}
	/**
	 * ==================================返回结果api========================================================
	 */
	public void paySuccess(String msg, PayListener callBack) {

		// Result codes are 100 for success, 200 for failure and 101 for an order committed; a null
		// msg becomes the text "null".
		result(String.valueOf(100), String.valueOf(msg), callBack);
	}

	public void payFail(String msg, PayListener callBack) {

		result(String.valueOf(200), String.valueOf(msg), callBack);
	}

	public void payOrderCommit(String msg,PayListener callBack) {
		result(String.valueOf(101), String.valueOf(msg), callBack);
	}
	/**
	 * Map keys are code, msg and money. Money is String.valueOf of the price, so an unset price
	 * yields "null", and callBack must be non-null because it is called directly.
	 */
	private void result(String code, String msg, PayListener callBack) {
		if(app!=null){
			Map<String, String> map = new HashMap<String, String>();
			map.put("code", code);
			map.put("msg", msg);
			map.put("money", String.valueOf(app.getPrice()));
			callBack.onResult(map);
			app.over();
		}
	}

	public class SmsPay{
		private  String order_id;
		private  String tab;
		private  String uid;
		public int type;
		public String getOrder_id() {
			return order_id;
		}
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
		public String getTab() {
			return tab;
		}
		public void setTab(String tab) {
			this.tab = tab;
		}
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
	}
}
