/*
 * Looks up values the host app declares as meta-data in its manifest. It asks the PackageManager
 * on every call, so nothing is cached.
 */
package com.renmelio.pay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the host app's manifest meta-data.
 */
public class Logcat {

	/**
	 * The application meta-data under key as text, or null when the host gives none.
	 */
	public static String getMetaDataValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// get, unlike getString, also returns numbers and booleans, and toString makes them
			// text, so a value of 5 gives "5".
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The host's sales channel, sent with every server request.
	 */
	public static String getChannel(Context context) {
		return getMetaDataValue(context, "KSPAY_CHANNEL");
	}
}
