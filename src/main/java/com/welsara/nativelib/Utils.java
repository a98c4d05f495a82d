/*
 * Small helpers for API-level checks and dp/px conversion by screen density.
 */
package com.welsara.nativelib;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

public class Utils {

	public static final String CHARSET = "utf-8";

	public static boolean hasOSVersion(int code) {
		return Build.VERSION.SDK_INT >= code;
	}
	
	public static float convertPxToDp(Context context, float px) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = (px - 0.5f) / metrics.density;
		return dp;
	}

	public static float convertDpToPx(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Adds 0.5 so that truncating to int rounds to the nearest pixel: 10dp at density 1.5
		// gives 15.5, which truncates to 15.
		float px = dp * metrics.density + 0.5f;
		return px;
	}
}
