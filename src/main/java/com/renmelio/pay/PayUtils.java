/*
 * Declares reads of the downloaded config. ChannelTest calls init and then reads, getting
 * getVersion 1 and getLastestVersion 2.
 */
package com.renmelio.pay;

import android.content.Context;

import java.util.List;

/**
 * Values read from the downloaded config, and the library's own version.
 */
public interface PayUtils {

	void init(Context c);

	String getPhoneFormat();

	List<String> getSmsChannelId();

	List<String> getMMChannelId();

	int getVersion();

	int getLastestVersion();

	String getJarUrl();
}
