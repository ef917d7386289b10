/*
 * Holds one channel entry without change: the constructor stores all nine values and the getters
 * return them as given, so a host reads a channel without parsing anything.
 */
package com.renmelio.pay;

/**
 * One pay channel as the server lists it. channelType is the group: "1" sms, "2" alipay, "3" card.
 */
public class ChannelData {

	/**
	 * Every field keeps the server's text. Money is not parsed: a channel listed with money "2"
	 * gives getMoney() "2". channelType must be compared as a string, as in "1".equals(...).
	 */
	private final String id;
	private final String operators;
	private final String sellerName;
	private final String lid;
	private final String money;
	private final String type;
	private final String title;
	private final String channelType;
	private final String eglob;

	/**
	 * Arguments are stored in the order they are declared. No value is checked, so a null stays
	 * null.
	 */
	public ChannelData(String id, String operators, String sellerName, String lid, String money,
			String type, String title, String channelType, String eglob) {
		this.id = id;
		this.operators = operators;
		this.sellerName = sellerName;
		this.lid = lid;
		this.money = money;
		this.type = type;
		this.title = title;
		this.channelType = channelType;
		this.eglob = eglob;
	}

	public String getId() {
		return id;
	}

	public String getOperators() {
		return operators;
	}

	public String getSellerName() {
		return sellerName;
	}

	public String getLid() {
		return lid;
	}

	public String getMoney() {
		return money;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getChannelType() {
		return channelType;
	}

	public String getEglob() {
		return eglob;
	}
}
