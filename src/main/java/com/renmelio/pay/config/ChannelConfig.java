/*
 * Reads channel settings and the latest version from the downloaded config. Each call makes a new
 * Common, so every getter reads the config as it is at that moment.
 */
package com.renmelio.pay.config;

import java.util.List;

/**
 * Reads config > channel and config > version. Each getter gives null (0 for the version) when
 * the config can't be read.
 */
public class ChannelConfig {

	public String getChannelUrl() {
		return new Common().optValue("config.channel.url");
	}

	public String getPhoneFormat() {
		return new Common().optValue("config.channel.phoneformat");
	}

	public List<String> getSmsChannelId() {
		return getIdList("config.channel.smsid.item");
	}

	public List<String> getMMChannelId() {
		return getIdList("config.channel.mmid.item");
	}

	public int getLastestVersion() {
		try {
			// trim lets a value such as " 2 " parse as 2. Any failure, such as a missing file or
			// an empty or non-numeric value, is caught and gives 0, which is below
			// DataConstant.version 1.
			return Integer.parseInt(new Common().getValue("config.version").trim());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private List<String> getIdList(String path) {
		try {
			// Any exception, such as an unreadable config, is printed and gives null rather than
			// an empty list.
			return new Common().getValueList(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
