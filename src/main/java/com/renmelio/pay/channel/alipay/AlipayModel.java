package com.renmelio.pay.channel.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.android.app.sdk.AliPay;
import com.renmelio.pay.channel.alipay.util.Result;
import com.renmelio.pay.channel.alipay.util.Rsa;
import com.renmelio.pay.config.AlipayConfig;
import com.renmelio.pay.config.Server;
import com.renmelio.pay.util.Logcat;
import com.renmelio.pay.util.NetThread;
import com.renmelio.pay.util.PayApplication;
import com.renmelio.pay.util.ProgressUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付类
 * 
 * 
 */
public class AlipayModel {
	private ProgressDialog dialog;
	private final PayApplication app;
	// 支付宝支付
	public static final String TAG = "alipay-sdk";
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	// 初始化加载提示框
	public AlipayModel() {
		app = PayApplication.getInstance();
		dialog = ProgressUtil.getProgress(app.getContext(), "加载中");
	}

	/**
	 * 支付调用
	 */
	public void pay(final Activity context, final String uid, final String price, final String subject,
			final String body) {
		dialog.show();
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					// 去服务器获取订单ID
					String url = new AlipayConfig().getAlipayOrderUrl();
					Map<String, String> param = new HashMap<String, String>();
					param.put("key", Server.getServerKey());
					param.put("type", "2");
					param.put("price", price);
					param.put("uid", uid);
					param.put("siteid", "10001");
					String res = new NetThread().get(url, param);
					JSONObject json = new JSONObject(res);
					int code = json.getJSONObject("result").getJSONObject("status").getInt("code");
					if (code != 0) {
						String msg = json.getJSONObject("result").getJSONObject("status").getString("msg");
						if (dialog.isShowing())
							dialog.dismiss();
						app.payFail(msg, app.getPayListener());
					} else {
						String order_id = json.getJSONObject("result").getJSONObject("data").getString("order_id");
						String money = json.getJSONObject("result").getJSONObject("data").getString("money");
						// 支付宝接口，获取notify_url地址
						String notify_url = json.getJSONObject("result").getJSONObject("data").getString("notify_url");

						dialog.dismiss();
						String info = getNewOrderInfo(order_id, money, notify_url, subject, body);
						// 对订单做RSA 签名
						String sign = Rsa.sign(info, Logcat.getMetaDataValue(app.getContext(), "PRIVATE"));
						// 仅需对sign 做URL编码
						sign = URLEncoder.encode(sign);
						info += "&sign=\"" + sign + "\"&" + getSignType();
						// 完整的符合支付宝参数规范的订单信息
						final String orderInfo = info;
						AliPay alipay = new AliPay(context, mHandler);
						// 调用支付接口
						String result = alipay.pay(orderInfo);
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						mHandler.sendMessage(msg);

						Looper.loop();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (dialog.isShowing())
						dialog.dismiss();
					app.payFail("支付出现异常!", app.getPayListener());
				}
			}
		}.start();
	}

	/**
	 * 获得阿里定义的订单信息
	 */
	private String getNewOrderInfo(String order_id, String money, String notify_url, String subject, String body) {
		StringBuilder sb = new StringBuilder();
		// 合作商户ID
		sb.append("partner=\"");
                String partner=Logcat.getMetaDataValue(app.getContext(), "DEFAULT_PARTNER");
                partner=partner.replace("a", "");
		sb.append(partner);

		// 商户网站唯一订单号
		sb.append("\"&out_trade_no=\"");
		sb.append(order_id);
		// 商品名称
		sb.append("\"&subject=\"");
		sb.append(subject);
		// 商品详情
		sb.append("\"&body=\"");
		sb.append(body);
		// 商品金额
		sb.append("\"&total_fee=\"");
		sb.append(money);
		// 服务器异步通知页面路径
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(notify_url));
		// 接口名称，固定值
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		// 支付类型，固定值
		sb.append("\"&payment_type=\"1");
                sb.append("\"&seller_id=\"");
                String seller=Logcat.getMetaDataValue(app.getContext(), "DEFAULT_SELLER");
                seller=seller.replace("a", "");
		sb.append(seller);
                sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * 获取签名方式
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY: {
				String resultStatus = result.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					app.paySuccess("支付宝支付成功!", app.getPayListener());
				} else {
					String alimsg = Result.sResultStatus.get(resultStatus);
					if (!TextUtils.isEmpty(alimsg)) {
						app.payFail(alimsg, app.getPayListener());
					} else {
						app.payFail("支付宝支付未完成", app.getPayListener());
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};
}
