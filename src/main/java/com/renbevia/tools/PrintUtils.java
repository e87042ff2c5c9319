/*
 * Logs under one tag: debug messages only in debug builds, errors always, with their stack trace.
 */
package com.renbevia.tools;

import android.util.Log;

import com.player.BuildConfig;

public class PrintUtils {
	private static final String TAG = "3dvplayer";

	public static void print(Object msg) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void printError(Throwable e) {
		Log.e(TAG, "", e);
	}
}
