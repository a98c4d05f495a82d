/*
 * Wraps a banner ad in a linear layout. Every constructor runs init, which inflates the ad layout
 * once, starts the first ad load, forwards ad results to an optional listener and adds the
 * inflated view at full width. The host forwards lifecycle calls to this view, but only onDestroy
 * and refreshAd do anything, and both act on the ad view found during init.
 */
package com.welsara.adview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.welsara.log.Log;
import com.welsara.nativelibfilm.R;

public class AdsLayout extends LinearLayout {

	private AdView mAdView;
	private ImageButton mButtonCloseAd;

	/**
	 * Guards init so the layout is inflated and added only once per instance.
	 */
	private boolean mCallInit = false;

	private CustomAdsListener mAdsListener;

	public void setAdsListener(CustomAdsListener l) {
		mAdsListener = l;
	}

	@SuppressLint("NewApi")
	public AdsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AdsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdsLayout(Context context) {
		super(context);
		init();
	}

	public void onCreatedView() {

	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onDestroy() {
		if (mAdView != null)
			mAdView.destroy();
	}

	public void refreshAd() {
		if (mAdView != null) {
			// Each call starts a fresh request on the same ad view. The call is skipped only when
			// init found no ad view.
			mAdView.loadAd(new AdRequest());
			Log.i("refresh ad..");
		}
	}

	private void init() {
		if (!mCallInit) {
			mCallInit = true;
			View view = inflate(getContext(), R.layout.adview_layout, null);
			mButtonCloseAd = (ImageButton) view
					.findViewById(R.id.buttonCloseAd);
			mButtonCloseAd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears its own listener and removes every child, which hides the ad and the
					// close button together.
					mButtonCloseAd.setOnClickListener(null);
					removeAllViews();
				}
			});
			mAdView = (AdView) view.findViewById(R.id.adview);
			mAdView.loadAd(new AdRequest());
			mAdView.setAdListener(new AdListener() {

				@Override
				public void onReceiveAd(Ad ad) {
					Log.i("onReceiveAd...");
					if (mAdsListener != null) {
						mAdsListener.onShowAds();
					}
				}

				@Override
				public void onLeaveApplication(Ad ad) {
					Log.i("onLeaveApplication...");
				}

				@Override
				public void onFailedToReceiveAd(Ad ad,
						AdRequest.ErrorCode errorCode) {
					Log.i("onFailedToReceiveAd...");
					// A failed load also reports onShowAds, just as a received ad does. The
					// listener therefore hears once per load result, whatever the outcome.
					if (mAdsListener != null) {
						mAdsListener.onShowAds();
					}
				}

				@Override
				public void onDismissScreen(Ad ad) {
					Log.i("onDismissScreen...");
				}

				@Override
				public void onPresentScreen(Ad ad) {
					Log.i("onPresentScreen...");
				}
			});
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			addView(view, params);
		}
	}

}
