/*
 * Implements the KsPay entry points by storing the context and listeners in the PayApplication
 * singleton and passing each request to a channel class. init must run first, because the other
 * methods read the context and app it sets. Listener state is shared: card and alipay replace the
 * global PayListener that later getChannel calls pass on, and webmmPay leaves mm set for
 * verifyCode.
 */
package com.renmelio.pay.impl;

import android.app.Activity;
import android.content.Context;

import com.renmelio.pay.KsPay;
import com.renmelio.pay.PayListener;
import com.renmelio.pay.SmsPayListener;
import com.renmelio.pay.WebmmListener;
import com.renmelio.pay.channel.PayChannel;
import com.renmelio.pay.channel.alipay.AlipayModel;
import com.renmelio.pay.channel.card.CardModel;
import com.renmelio.pay.channel.sms.SmsControl;
import com.renmelio.pay.channel.webmm.Webmm;
import com.renmelio.pay.config.ChannelConfig;
import com.renmelio.pay.util.LogUtil;
import com.renmelio.pay.util.PayApplication;

import java.util.List;

public class KsPayImpl implements KsPay {

	private Context context = null;
	private Webmm mm;
	private PayApplication app;
	
	public KsPayImpl(){
		LogUtil.i("KsPayImpl construct");
	}

	@Override
	public void init(Context c, PayListener payListener) {
		context = c;
		app = PayApplication.getInstance();
		app.setPayListener(payListener);
		app.setContext(c);
	}
	
	/**
	 * Charges with a null amount and needDownloadConfig true. The four-argument overload differs
	 * only in passing money.
	 */
	@Override
	public void getChannel(String lid, String phone, String flag) {
		LogUtil.i("KsPayImpl getChannel");
		PayChannel pay = new PayChannel(context);
		
		pay.charge(lid,null,phone, app.getPayListener(),flag,true);
	}
	
	@Override
	public void getChannel(String lid, String money, String phone, String flag) {
		LogUtil.i("KsPayImpl getChannel");
		PayChannel pay = new PayChannel(context);
		
		pay.charge(lid,money,phone,app.getPayListener(),flag,true);
		
	}
	
	/**
	 * Same as the three-argument getChannel, except that it passes the caller's needDownloadConfig
	 * to charge instead of true.
	 */
	public void getChannel(String lid, String phone, String flag,boolean needDownloadConfig){
		
		LogUtil.i("KsPayImpl getChannel");
		PayChannel pay = new PayChannel(context);
		pay.charge(lid,null,phone,app.getPayListener(),flag,needDownloadConfig);
		
	}
	
	@Override
	public void webmmPay(String id,String price,String phone,String uid ,
			WebmmListener listener) {

		app.setPrice(price);
		// An explicit listener wins. Otherwise the global PayListener is reused only if it also
		// implements WebmmListener; if it does not, the request fails at once through that
		// PayListener.
		if(listener == null){
			if(app.getPayListener() instanceof WebmmListener){
				app.setWebmmListener((WebmmListener) app.getPayListener());
			}else{
				app.payFail("\u672a\u4f20\u9012\u6709\u6548\u7684\u56de\u8c03\u63a5\u53e3", app.getPayListener());
				return ;
			}
		}else{
			app.setWebmmListener(listener);
		}
		
		List<String> mmid = new ChannelConfig().getMMChannelId();
		// A null id list is reported as a config read failure. Unlike smsPay, an empty list falls
		// through to the contains check and fails as an unknown channel id.
		if(mmid == null){
			app.payFail("\u8bfb\u53d6\u914d\u7f6e\u6587\u4ef6\u9519\u8bef", app.getWebmmListener());
		}else{
			if(mmid.contains(id)){
				// Keeping mm lets a later verifyCode call reach this same Webmm instance.
				mm = new Webmm();
				mm.sendSms(price,phone,uid);
			}else{
				app.payFail("channelId\u4e0d\u6b63\u786e", app.getWebmmListener());
			}
		}
	}
	
	@Override
	public void verifyCode(String code) {
		mm.verifyCode(code);
	}

	@Override
	public void smsPay(String channelId, String price, String uid, String phone, boolean directSend,
			SmsPayListener listener) {
		
		app.setPrice(price);
		if(listener == null){
			if(app.getPayListener() instanceof SmsPayListener){
				app.setSmsPayListener((SmsPayListener) app.getPayListener());
			}else{
				app.payFail("\u672a\u4f20\u9012\u6709\u6548\u7684\u56de\u8c03\u63a5\u53e3", app.getPayListener());
				return ;
			}
		}else{
			app.setSmsPayListener(listener);
		}
		
		List<String> idlist = new ChannelConfig().getSmsChannelId();
		// Both a null and an empty id list count as a config read failure.
		if(idlist == null || idlist.size() == 0 ){
			app.payFail("\u8bfb\u53d6\u914d\u7f6e\u6587\u4ef6\u9519\u8bef", app.getSmsPayListener());
		}else{
			if(idlist.contains(channelId)){
				new SmsControl().sms(price,uid,phone,directSend);
			}else{
				app.payFail("channelId\u4e0d\u6b63\u786e", app.getSmsPayListener());
			}
		}
		
	}
	
	@Override
	public void card(String number, String password, String uid,
			String operator,PayListener listener) {
		// Overwrites the global PayListener, even with null, so later getChannel calls report to
		// this listener.
		app.setPayListener(listener);
		
		new CardModel().pay(number,password,uid, operator);
	}

	@Override
	public void alipay(Activity context,String uid, String price, String subject,
			String body,PayListener listener) {
		app.setPayListener(listener);
		app.setPrice(price);
		
		new AlipayModel().pay(context,uid,price, subject, body);
	}

}
