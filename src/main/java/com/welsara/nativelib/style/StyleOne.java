/*
 * Supplies the style-one main layout and video item layout resources to Styles.
 */
package com.welsara.nativelib.style;

import com.welsara.nativelibfilm.R;

public class StyleOne extends Styles {

    public StyleOne() {
        super(R.layout.main_layout_style_one, R.layout.video_item_style_one);
    }
}
