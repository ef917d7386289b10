/*
 * Runs an SMS payment. channel asks the server for a payment channel, then either hands the
 * returned number and text to the SMS pay listener or sends that SMS itself and follows it through
 * two broadcast receivers. The receivers are registered in the constructor and removed by over(),
 * which paySuccess, payFail, both orderCommit methods and the listener hand-off all call, so one
 * instance serves one payment. For mtype 2 a sent SMS commits the order at once. For other types a
 * delivery report starts a loop that queries the pay status every two seconds, up to five times.
 */
package com.renmelio.pay.channel.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmelio.pay.config.Server;
import com.renmelio.pay.config.ShengfengConfig;
import com.renmelio.pay.util.AsyncNet;
import com.renmelio.pay.util.DeviceInfo;
import com.renmelio.pay.util.NetThread;
import com.renmelio.pay.util.NetUtils;
import com.renmelio.pay.util.PayApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsModel {
	
	private PayApplication app;
	private Context context;
	/**
	 * These action strings link the PendingIntents built in sendSms to the receivers registered in
	 * the constructor, so both sides must use the same value.
	 */
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION_KS"; 
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION_KS";
	/**
	 * When true, the SMS goes to fixed test values and the status query uses a fixed order id and
	 * tab instead of the ones from the server.
	 */
	private boolean isTest = false;

    public SmsModel(){
		app = PayApplication.getInstance();
		context = app.getContext();
		//注册广播
		context.registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
		context.registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
	}
	
	/**
	 * price and uid go to the server, and phone is sent as mob. directSend chooses between giving
	 * the number and text to the listener and sending the SMS here.
	 */
	public void channel(String price, String uid,final String phone, final boolean directSend){
		//检查网络
		if(!NetUtils.isAvailabe(context)){
			Toast.makeText(context, "网络连接不可用", Toast.LENGTH_LONG).show();
		} else {
			//局部变量
			final DeviceInfo device = new DeviceInfo(context);
			final String mobile = device.getNativePhoneNumber();
			//获取url
			String head = new ShengfengConfig().getShengfengChannel();
			//组装数据
			Map<String, String> param = new HashMap<String, String>();
	        param.put("key", Server.getServerKey());
	        param.put("type", Server.getServerType());
	        param.put("mob", phone);
	        param.put("price", price);
	        param.put("uid", uid);
	        param.put("siteid", Server.getServerSiteid());
	        //调用接口
	        new NetThread().executeGet(head, param, new AsyncNet.NetCallback() {
				@Override
				public void onResult(String result) {
					//检查网络
					if(NetUtils.isNetNull(result)){
						NetUtils.netError(context);
					} else {
						try {
							JSONObject data = new JSONObject(result);
							JSONObject json = data.getJSONObject("result");
							// Status code 0 means a channel was assigned. Any other code fails the
							// payment with the server's status msg.
							int status = json.getJSONObject("status").getInt("code");
							switch (status) {
								case 0: //成功,获取通道信息
									int channmode = json.getJSONObject("data").getInt("mtype");
									// order_id and tab are kept on the shared SmsPay object
									// because getPayResult reads them later to query the order.
									// type is kept so the broadcast receivers can tell mtype 2
									// from the rest.
									app.getSmsPay().setOrder_id(json.getJSONObject("data").getString("order_id"));
									app.getSmsPay().setTab(json.getJSONObject("data").getString("tab"));
									app.getSmsPay().type = channmode;
									switch (channmode) {
										case 1: channel_1(json, mobile, phone, directSend); break; //客户端只获取号码和内容,进行支付
										case 2: channel_2(json, directSend); break;//客户端只获取号码和内容,进行回复短信支付
										case 3: channel_3(json); break;//请求发送验证码
									}
									break;
								//后台错误提示
								default: 
									String msg = json.getJSONObject("status").getString("msg");
									payFail(msg);
									break;
							}
						} catch (JSONException e) {
							// Missing keys in the reply end up here and fail the payment as having
							// no usable channel.
							e.printStackTrace();
							payFail("无可用支付通道");
						}
					}
				}
			});
		}
	}

    /**
     * 客户端只获取号码和内容,进行支付
     * @param json
     * @param mobile
     * @param phone
     * @param directSend
     */
	private void channel_1(JSONObject json, String mobile, String phone, boolean directSend) {
		//通道1 发送信息
		String number = json.optJSONObject("data").optString("send", "");
    	// optJSONObject and optString turn a missing send or edit into an empty string. The
    	// isEmpty check catches that when sending directly, while the listener hand-off passes the
    	// values on unchanged.
    	String content = json.optJSONObject("data").optString("edit", "");
    	//只获取通道
    	if(!directSend){
    		app.getSmsPayListener().onGetNumMessage(number, content);
    		over();
		} else { //发送短信
			if(TextUtils.isEmpty(number) || TextUtils.isEmpty(content)){
				payFail("系统未提供有有效的号码和内容");
			} else {
				if(isTest){
					sendSms("10086", "119");
				} else {
					sendSms(number, content);
				}
			}
		}
	}

    /**
     * 客户端只获取号码和内容,进行回复短信支付
     * @param json
     * @param directSend
     */
	private void channel_2(JSONObject json, boolean directSend) {
		// Same steps as channel_1. The difference shows later, when the sent receiver commits the
		// order for type 2 instead of waiting for delivery.
		String number = json.optJSONObject("data").optString("send", "");
    	String content = json.optJSONObject("data").optString("edit", "");
    	
    	//只获取通道
    	if(!directSend){
    		app.getSmsPayListener().onGetNumMessage(number, content);
    		over();
		} else { //发送短信
			if(TextUtils.isEmpty(number) || TextUtils.isEmpty(content)){
				payFail("系统未提供有有效的号码和内容");
			} else {
				if(isTest){
					sendSms("10086", "119");
				} else {
					sendSms(number, content);
				}
			}
		}
    	
	}

    /**
     * 请求发送验证码
     * @param json
     */
	private void channel_3(JSONObject json) {
		String url = "http://news.example/iframe/config/sendcaptcha";
		
		new NetThread().executeGet(url, null, new AsyncNet.NetCallback() {
			@Override
			public void onResult(String result) {
				//检查网络
				if(NetUtils.isNetNull(result)){
					NetUtils.netError(context);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						switch (status) {
						case 0: break; //成功
						//后台错误提示
						default: break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Gets the sent result for each SMS part. RESULT_OK commits the order for a type 2 channel,
	 * and any other result code fails the payment.
	 */
	private BroadcastReceiver sendMessage = new BroadcastReceiver(){
		@Override
		public void onReceive(Context _context, Intent _intent) {
			switch(getResultCode()){
			case Activity.RESULT_OK:
				Toast.makeText(_context, "短信发送成功", Toast.LENGTH_SHORT).show();
				//回复短信支付,直接订单完成
				
				if(app.getSmsPay().type == 2){
					orderCommit();
				}
				break;
			default:
				Toast.makeText(_context, "短信发送失败", Toast.LENGTH_LONG).show();
				payFail("发送支付短信失败");
				break;
			}
		}
	};
	
	/**
	 * Gets delivery reports. A successful delivery on a channel other than type 2 starts status
	 * polling, while a failed one only shows a toast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context _context, Intent _intent) {
			switch(getResultCode()){
				case Activity.RESULT_OK:
					Toast.makeText(_context, "短信接收成功", Toast.LENGTH_SHORT).show();
					//非回复短信的通道,开启网络请求进行判断
					if(app.getSmsPay().type != 2){
						delayGetResult();
					}
					break;
				default:
					Toast.makeText(_context, "短信接收失败", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	
	/**
	 * 发短信
	 * @param destinationAddress
	 * @param text
	 */
	private synchronized void sendSms(String destinationAddress, String text) {
		Intent sentIntent = new Intent(SENT_SMS_ACTION); 
		// Both PendingIntents carry only their action, which is exactly what the registered
		// IntentFilters match on.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits text too long for one SMS into parts. Every part is sent with the
		// same sent and delivery intents, so the receivers can fire once per part.
		List<String> divideContents = smsManager.divideMessage(text);
		for (String text2 : divideContents) {
			smsManager.sendTextMessage(destinationAddress, null, text2, sentPI, deliverPI);
		}
	}
	
	/**
	 * 延迟2S发起网络请求
	 */
    private void delayGetResult(){
    	// The two-second wait runs on a separate thread so the caller is not blocked. The handler
    	// then moves the status query onto its Looper thread.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * 收到消息后查询支付结果
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		getPayResult();
    	}
    };
	
	/**
	 * Counts status queries across polling rounds. It starts at 1, and failed replies raise it to
	 * 2 through 5 with a retry each time. The fifth failed query makes it 6, which commits the
	 * order instead, so at most five queries run.
	 */
	private int times = 1;
    /**
     * 判断支付是否成功,再请求
     */
	private void getPayResult(){
		//获取url
		String head = new ShengfengConfig().getShengfengPayStatus();
		//组装数据
		Map<String, String> param = new HashMap<String, String>();
		if(isTest){
			param.put("order_id", "GQ20140504095829820");
	        param.put("tab", "sdk_sms_sf");
        } else {
        	param.put("order_id", app.getSmsPay().getOrder_id());
	        param.put("tab", app.getSmsPay().getTab());
        }
		//调用接口
        new NetThread().executeGet(head, param, new AsyncNet.NetCallback() {
			@Override
			public void onResult(String result) {
				//检查网络
				if(NetUtils.isNetNull(result)){
					NetUtils.netError(context);
					return;
				}
				try {
					JSONObject json = new JSONObject(result).getJSONObject("result");
					int status = json.getJSONObject("status").getInt("code");
					switch (status) {
						case 0: //成功
							paySuccess("短信支付成功");
							break; 
						default:
							times ++;
							if(times < 6){
								delayGetResult();
							} else {
								// Once the retries are used up, the payment is reported as a
								// submitted order awaiting its recharge result rather than as a
								// failure.
								orderCommit("订单已提交,请等待充值结果");
							}
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					payFail("json解析错误");
				}
			}
		});
	}

    /**
     * 支付完成，取消广播
     * @param message
     */
	private void paySuccess(String message) {
		over();
		app.paySuccess(message, app.getSmsPayListener());
	}
	
	private void payFail(String message) {
		over();
		app.payFail(message, app.getSmsPayListener());
	}
	
	/**
	 * The public variant lets callers commit with their own message, and like the other outcome
	 * methods it calls over() first.
	 */
	public void orderCommit(String message) {
		over();
		app.payOrderCommit(message, app.getSmsPayListener());
	}
	
	private void orderCommit() {
		over();
		app.payOrderCommit("订单已提交,请根据短信提示进行回复", app.getSmsPayListener());
	}
	
	/**
	 * unregisterReceiver throws for a receiver that is not registered, so each payment path
	 * reaches this once per instance.
	 */
	private void over(){
		unregister();
	}
	
	private void unregister(){
		context.unregisterReceiver(sendMessage);
		context.unregisterReceiver(receiver);
	}
	
}
