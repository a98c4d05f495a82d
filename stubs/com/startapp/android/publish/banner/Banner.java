// Stand-in for the StartApp SDK's banner, which no registry serves: a plain placeholder box with the
// word "Ad" that shows or hides.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Banner extends TextView {

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
		setMinHeight(100);
	}

	public void showBanner() {
		setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		setVisibility(View.GONE);
	}
}
