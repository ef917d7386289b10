/*
 * Fetches a file over HTTP fully into memory, then writes it into the cache dir, replacing any
 * file of the same name.
 */
package com.renmelio.pay.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the config and the newest jar in the cache dir. Each gives true once the file is written.
 */
public class DownLoadConfig {

	/**
	 * Saved as PayApplication.cacheName, where Common reads it.
	 */
	public static boolean downloadToCache(String url) {
		return download(url, PayApplication.getInstance().cacheName);
	}

	/**
	 * Saved under the last part of its address.
	 */
	public static boolean downloadJar(String url) {
		// For example, an address ending in /config/kspay_2.jar is saved as kspay_2.jar, as
		// ChannelTest checks. An address with no '/' is saved under its whole text, since
		// lastIndexOf gives -1 and substring then starts at 0.
		return url != null && download(url, url.substring(url.lastIndexOf('/') + 1));
	}

	private static boolean download(String url, String name) {
		// The whole body is read before the file is opened, so a failed request leaves the old
		// file as it was.
		byte[] body = HttpUtil.getBytes(url);
		if (body == null) {
			return false;
		}
		File file = new File(PayApplication.getInstance().getContext().getCacheDir(), name);
		try {
			// Opened without append, so the file is truncated and a shorter new body leaves no old
			// tail.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
