/*
 * Callback that AdsLayout fires when a banner load finishes, whether the ad was received or
 * failed.
 */
package com.welsara.adview;

public interface CustomAdsListener {
	public void onShowAds();
}
