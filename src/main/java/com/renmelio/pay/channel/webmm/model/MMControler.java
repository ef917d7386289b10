/*
 * Runs each step of a phone-number payment flow on its own background thread and reports the
 * result to an Android Handler. Every public method starts a Thread and uses the caller's Handler,
 * or the field below when none is given. It obtains a Message tagged with a HANDLER_* code, calls
 * Model synchronously and posts the Message with sendToTarget. getDescText and sendSms first load
 * a query URL built from the configured base URL and fixed parameters. verifyCode and form call
 * Model directly.
 */
package com.renmelio.pay.channel.webmm.model;

import android.os.Handler;
import android.os.Message;

import com.renmelio.pay.channel.webmm.WriteFile;
import com.renmelio.pay.config.Server;
import com.renmelio.pay.config.WebmmConfig;
import com.renmelio.pay.util.NetThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MMControler {
	
	/**
	 * Message.what codes that let a receiving Handler tell which step finished.
	 */
	public static final int HANDLER_LOAD = 1;
	public static final int HANDLER_SMS = 2;
	public static final int HANDLER_VERIFY = 3;
	public static final int HANDLER_FORM = 4;
	
	private final boolean isTest = false;
	// fallback handler used when the caller passes none
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Only loads the description page for the query URL. The posted HANDLER_LOAD message carries
	 * no obj, so it signals completion and nothing more.
	 */
	public void getDescText(final String price,final String phone,final String uid,final Handler handler){
		new Thread(){

			@Override
			public void run() {
				Handler mhandler = null;
				if(handler != null){
					mhandler = handler;
				}else{
					mhandler = MMControler.this.handler;
				}
				
				Message msg = mhandler.obtainMessage(HANDLER_LOAD);
				
				String weburl = getQueryUrl(price,phone, uid);
				new Model().getDescText(weburl);
				msg.sendToTarget();
				
			}
			
		}.start();
	}
	
	public void sendSms(final String price,final String phone,final String uid,final Handler handler){
		
		new Thread(){

			@Override
			public void run() {
				Handler mhandler = null;
				if(handler != null){
					mhandler = handler;
				}else{
					mhandler = MMControler.this.handler;
				}
				
				Message msg = mhandler.obtainMessage(HANDLER_SMS);
				
				// Loads the query URL before the SMS request, as getDescText does. Model's SMS
				// result then becomes msg.obj.
				String weburl = getQueryUrl(price,phone, uid);
				new Model().getDescText(weburl);
				msg.obj = new Model().sendSms(phone);
				msg.sendToTarget();
				
			}
			
		}.start();
		
	}
	
	public void verifyCode(final String code,final String phone,final Handler handler){
		
		new Thread(){

			@Override
			public void run() {
				Handler mhandler = null;
				if(handler != null){
					mhandler = handler;
				}else{
					mhandler = MMControler.this.handler;
				}
				
				Message msg = mhandler.obtainMessage(HANDLER_VERIFY);
				
				msg.obj = new Model().verifyCode(phone,code);
				msg.sendToTarget();
				
			}
			
		}.start();
		
	}
	
	public void form(final String mobile,final String code,final Handler handler){
		
		new Thread(){
			
			@Override
			public void run() {
			
				Handler mhandler = null;
				
				if(handler != null){
					mhandler = handler;
				}else{
					mhandler = MMControler.this.handler;
				}
				
				Message msg = mhandler.obtainMessage(HANDLER_FORM);
				
				// The result is appended to the file through WriteFile on this background thread
				// before it is posted.
				String s = new Model().form(mobile, code);
				WriteFile.appendToFile(s);
				msg.obj = s;
				msg.sendToTarget();
			
			}
			
		}.start();
	}
	
	/**
	 * Returns whatever NetThread.get yields for the configured query base URL and seven
	 * parameters. If the config lookup throws, head stays null and is still passed to NetThread.
	 */
	private String getQueryUrl(String price,String phone,String uid){
		String head = null;
		try {
			head = new WebmmConfig().getQueryUrl();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		String operators = "YD";
		String type = "1";
		String siteid = "10001";
		
		Map<String,String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("price", price);
		param.put("mob", phone);
		param.put("key", Server.getServerKey());
		param.put("type", type);
		param.put("operators", operators);
		param.put("siteid", siteid);
		
		return new NetThread().get(head, param);
	}
	
}
