// Stand-in for the StartApp SDK, which no registry serves. It shows no interstitial: showAd answers,
// on the main thread after it returns, as if one were shown and then closed.
package com.startapp.android.publish;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class StartAppAd implements Ad {

	private final Context mContext;

	public StartAppAd(Context context) {
		mContext = context;
	}

	public static void init(Context context, String devId, String appId) {
	}

	/**
	 * The real SDK still shows its loaded ad without a listener, but this stub then does nothing
	 * at all.
	 */
	public void showAd() {
		showAd(null);
	}

	public void showAd(final AdDisplayListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.adDisplayed(StartAppAd.this);
				listener.adHidden(StartAppAd.this);
			}
		});
	}

	public void loadAd() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onBackPressed() {
	}
}
