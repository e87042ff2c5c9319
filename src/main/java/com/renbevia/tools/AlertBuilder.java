/*
 * Shows a one-button alert with the app icon and title; the button has no listener, so it only
 * dismisses. The resource overload resolves the text and delegates.
 */
package com.renbevia.tools;

import android.app.AlertDialog;
import android.content.Context;

import com.player.R;

public class AlertBuilder {
	public static void alert(Context context, int resId) {
		alert(context, context.getString(resId));
	}

	public static void alert(Context context, String msg) {
		new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(R.string.title)
				.setMessage(msg).setPositiveButton(R.string.sure, null).show();
	}
}
