/*
 * Appends lines of text to a log file in the app's cache dir, opening the file again for each
 * line.
 */
package com.renmelio.pay.channel.webmm;

import com.renmelio.pay.util.PayApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the servers' answers in a log file in the cache dir.
 */
public class WriteFile {

	private static final String FILE_NAME = "kspaylog.txt";

	/**
	 * Appends the text and a line break; a failed write is only printed.
	 */
	public static synchronized void appendToFile(String text) {
		// Needs PayApplication to hold a context already. Being static synchronized, the method
		// lets only one thread append at a time, so concurrent lines do not interleave.
		File file = new File(PayApplication.getInstance().getContext().getCacheDir(), FILE_NAME);
		try {
			// true opens the file in append mode, so the log keeps growing across pays until the
			// file is removed.
			FileOutputStream out = new FileOutputStream(file, true);
			try {
				out.write((text + "\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
