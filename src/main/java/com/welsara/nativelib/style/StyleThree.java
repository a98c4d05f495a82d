/*
 * Supplies the style-three main layout and video item layout resources to Styles.
 */
package com.welsara.nativelib.style;

import com.welsara.nativelibfilm.R;

public class StyleThree extends Styles {
	
	public StyleThree() {
		super(R.layout.main_layout_style_three, R.layout.video_item_style_three);
	}
}
