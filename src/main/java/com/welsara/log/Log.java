/*
 * Thin wrapper over android.util.Log: the one-argument i logs under TAG, and the other methods
 * pass the caller's tag through unchanged.
 */
package com.welsara.log;

/**
 * Writes to android.util.Log; the one-argument form uses the library's own tag.
 */
public class Log {

	public static final String TAG = "welsara";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
