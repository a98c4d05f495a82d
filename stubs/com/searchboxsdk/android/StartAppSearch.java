// Stand-in for the StartApp SDK's search box, which no registry serves: it shows nothing.
package com.searchboxsdk.android;

import android.app.Activity;

public class StartAppSearch {

	public static void init(Activity activity, String devId, String appId) {
	}

	public static void showSearchBox(Activity activity, boolean show) {
	}
}
