/*
 * Wraps android.util.Log with the caller's tag: Debug writes only when Constants.IS_DEBUG is true,
 * while Error and Warning always write, prefixed with "GooglePlayPlugin".
 */
package com.norlanex.GooglePlayPlugin;

import android.util.Log;

public class Logger {
	public static void Debug(String tag, String msg) {
		if (Constants.IS_DEBUG)
			Log.d(tag, msg);
	}
	
	public static void Error(String tag, String msg) {
		Log.e(tag, "GooglePlayPlugin Error: " + msg);
	}

	public static void Warning(String tag, String msg) {
		Log.w(tag, "GooglePlayPlugin Warning: " + msg);
	}
}
