/*
 * Drives the MM web pay as a chain of three requests. sendSms and verifyCode start requests
 * through MMControler, and the shared handler turns each answer into the next step, ending in
 * paySuccess or payFail on PayApplication. phone and code are kept on the instance because the
 * form step needs both, so sendSms must come before verifyCode on the same Webmm. The Handler made
 * with no arguments is bound to the Looper of the thread that creates the Webmm, so that thread
 * must have one.
 */
package com.renmelio.pay.channel.webmm;

import android.os.Handler;
import android.os.Message;

import com.renmelio.pay.channel.webmm.model.MMControler;
import com.renmelio.pay.util.PayApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One MM web pay: the site sends a code to the phone, the host hands back what the user read,
 * then the code is verified and the form sent. Each step reports to the WebmmListener.
 */
public class Webmm {

	private final PayApplication app = PayApplication.getInstance();
	private final MMControler controler = new MMControler();
	private String phone;
	private String code;

	/**
	 * The site answers {"status":0,"msg":...}; any other status, or no answer, fails the pay.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// String.valueOf turns a null obj into the text "null". JSONObject rejects that,
				// so a missing answer ends in the catch below.
				JSONObject json = new JSONObject(String.valueOf(msg.obj));
				if (json.getInt("status") != 0) {
					app.payFail(json.optString("msg"), app.getWebmmListener());
					return;
				}
				switch (msg.what) {
				case MMControler.HANDLER_SMS:
					app.getWebmmListener().onSmsCodeSent(json.optString("msg"));
					break;
				case MMControler.HANDLER_VERIFY:
					// A verified code does not end the pay. The form request is given this same
					// handler, so its answer comes back here as HANDLER_FORM.
					controler.form(phone, code, this);
					break;
				case MMControler.HANDLER_FORM:
					app.paySuccess(json.optString("msg"), app.getWebmmListener());
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				app.payFail("网络返回错误", app.getWebmmListener());
			}
		}
	};

	public void sendSms(String price, String phone, String uid) {
		// Kept for verifyCode and for the form step. A verifyCode made before sendSms passes a
		// null phone.
		this.phone = phone;
		controler.sendSms(price, phone, uid, handler);
	}

	public void verifyCode(String code) {
		this.code = code;
		controler.verifyCode(code, phone, handler);
	}
}
