/*
 * Base activity that owns one StartApp interstitial and forwards the lifecycle to it and to any
 * AdsLayout with the id adsLayout. onCreate hides the title bar and starts StartApp ads and the
 * search box with ids from string resources. showOfferWall shows the current interstitial and then
 * requests the next one. Pause, resume and destroy look up adsLayout on each call, so screens
 * without it are skipped.
 */
package com.welsara.nativelib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.welsara.adview.AdsLayout;
import com.welsara.log.Log;
import com.welsara.nativelibfilm.R;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;

public class BaseAdsActivity extends FragmentActivity {

	private StartAppAd startAppAd;

	public BaseAdsActivity() {
		super();
		// Built in the constructor, before onCreate, so every later callback finds it.
		startAppAd = new StartAppAd(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which subclasses call after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		StartAppAd.init(this, getString(R.string.startapp_dev_id),
				getString(R.string.startapp_id));
		// initial search box
		StartAppSearch.init(this, getString(R.string.startapp_dev_id),
				getString(R.string.startapp_id));

		Log.i("startapp id ... " + getString(R.string.startapp_id));
		Log.i("startapp_dev_id : " + getString(R.string.startapp_dev_id));
		Log.i("admob_unit_id : " + getString(R.string.admob_unit_id));

	}

	protected void onCreatedView() {
		// for overide child class
	}

	public void showOfferWall(AdDisplayListener adDisplayListener) {
		// inter-startapp
		startAppAd.showAd(adDisplayListener);
		// Loading straight after showing keeps an ad ready for the next call.
		startAppAd.loadAd();
	}

	public void showOfferWall() {
		startAppAd.showAd();
		startAppAd.loadAd();
	}

	@Override
	protected void onPause() {
		// admob
		View ads = findViewById(R.id.adsLayout);
		// findViewById returns null before setContentView or when the layout lacks the id; both
		// cases are skipped.
		if (ads != null && ads instanceof AdsLayout) {
			((AdsLayout) ads).onPause();
		}
		// startapp
		startAppAd.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		startAppAd.onResume();
		View ads = findViewById(R.id.adsLayout);
		if (ads != null && ads instanceof AdsLayout) {
			((AdsLayout) ads).onResume();
			((AdsLayout) ads).refreshAd();
		}
	}

	@Override
	protected void onDestroy() {
		// admob
		View ads = findViewById(R.id.adsLayout);
		if (ads != null && ads instanceof AdsLayout) {
			((AdsLayout) ads).onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		startAppAd.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		startAppAd.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
}
