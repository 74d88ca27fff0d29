/*
 * Writes to the Android log under one fixed tag, at error or debug level.
 */
package com.zenbefen.android.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "LogUtil";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
