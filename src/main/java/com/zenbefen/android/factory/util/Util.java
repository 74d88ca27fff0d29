/*
 * Stores the application context once so static helpers can reach resources. getString and dip2px
 * fail until init has run.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;

public class Util {
	private static Context sContext;

	/**
	 * 应用启动时传入Application
	 */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static String getString(int resId) {
		return sContext.getString(resId);
	}

	public static int dip2px(float dpValue) {
		// The + 0.5f rounds half up, so 4 dp at density 2.0 gives 8.5 and then 8 px.
		return (int) (dpValue * sContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
