/*
 * Shows an alert dialog built from string resource ids, with one OK button whose null listener
 * means a tap just closes the dialog.
 */
package com.lorlenor.quick.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtility {

	public static void alert(Context context, int titleId, int messageId) {
		new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void alert(Context context, int messageId) {
		new AlertDialog.Builder(context).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
