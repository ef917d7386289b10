/*
 * Answers PayUtils queries by delegating to ChannelConfig, Server and DataConstant, and keeps no
 * state of its own.
 */
package com.renmelio.pay.impl;

import android.content.Context;

import com.renmelio.pay.DataConstant;
import com.renmelio.pay.PayUtils;
import com.renmelio.pay.config.ChannelConfig;
import com.renmelio.pay.config.Server;
import com.renmelio.pay.util.PayApplication;

import java.util.List;

public class UtilImpl implements PayUtils {

	@Override
	public void init(Context c) {
		PayApplication.getInstance().setContext(c);
	}

	@Override
	public String getPhoneFormat() {
		return new ChannelConfig().getPhoneFormat();
	}

	@Override
	public List<String> getSmsChannelId() {
		return new ChannelConfig().getSmsChannelId();
	}

	@Override
	public List<String> getMMChannelId() {
		return new ChannelConfig().getMMChannelId();
	}

	@Override
	public int getVersion() {
		return DataConstant.version;
	}

	@Override
	public int getLastestVersion() {
		return new ChannelConfig().getLastestVersion();
	}

	@Override
	public String getJarUrl() {
		return Server.getServerJar();
	}

	
}
