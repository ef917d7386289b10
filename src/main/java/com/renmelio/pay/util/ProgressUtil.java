/*
 * Builds a progress dialog that the back key cannot dismiss. The caller has to show it and dismiss
 * it.
 */
package com.renmelio.pay.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressUtil {

	/**
	 * A spinner with the message, not yet shown; context must be able to show a dialog.
	 */
	public static ProgressDialog getProgress(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}
}
