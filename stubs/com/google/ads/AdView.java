// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves. It fetches no ad: a
// load shows a plain placeholder box with the word "Ad" and answers onReceiveAd on the main thread.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * The request is ignored here, while the real AdMob SDK sends its keywords and test devices
	 * with the ad fetch.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
