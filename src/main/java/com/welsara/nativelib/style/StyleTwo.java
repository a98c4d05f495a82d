/*
 * Supplies the style-two main layout and video item layout resources to Styles.
 */
package com.welsara.nativelib.style;

import com.welsara.nativelibfilm.R;

public class StyleTwo extends Styles {
	
	public StyleTwo() {
		super(R.layout.main_layout_style_two, R.layout.video_item_style_two);
	}
}
