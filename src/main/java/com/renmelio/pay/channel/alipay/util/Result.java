/*
 * Pulls the status code out of the Alipay client's answer, and keeps a table that maps status
 * codes to their messages.
 */
package com.renmelio.pay.channel.alipay.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay client's answer: resultStatus={...};memo={...};result={...}.
 */
public class Result {

	/**
	 * The documented status codes and what each means.
	 */
	public static final Map<String, String> sResultStatus = new HashMap<String, String>();

	static {
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("8000", "正在处理中");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("6002", "网络连接出错");
	}

	/**
	 * Captures everything between the braces after resultStatus= up to the first closing brace, so
	 * the value cannot contain a '}'.
	 */
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	private final String resultStatus;

	public Result(String raw) {
		// String.valueOf turns a null answer into the text "null". That text has no match, so
		// resultStatus becomes null instead of throwing a NullPointerException.
		Matcher m = STATUS.matcher(String.valueOf(raw));
		// find takes the first match. For example, "resultStatus={6001};memo={}" gives "6001", and
		// "resultStatus={}" gives an empty string, not null.
		resultStatus = m.find() ? m.group(1) : null;
	}

	/**
	 * null when the answer holds no resultStatus.
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
