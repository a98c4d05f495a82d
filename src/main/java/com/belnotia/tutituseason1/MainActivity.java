/*
 * Supplies the fixed settings the base activity asks for: its own class, version 1, the banner ad
 * type, an offer-wall count of 7, a style, an app id and an asset file name.
 */
package com.belnotia.tutituseason1;

import com.welsara.nativelib.BaseActivity;

public class MainActivity extends BaseActivity {

	@Override
	public Class getMainClassName() {
		return MainActivity.class;
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public TYPE_ADS_BANNER usingTypeAdsBanner() {
		return TYPE_ADS_BANNER.ADMOB;
	}

	@Override
	public int getNumberShowOfferWall() {
		return 7;
	}

	@Override
	public STYLE getStyles() {
		return STYLE.THREE;
	}

	@Override
	protected long getAppId() {
		return 1389626887;
	}

	@Override
	public String getAssetFilePath() {
		return "list.json";
	}

}
