/*
 * A BitmapDrawable whose constructor only passes the resources and bitmap to the superclass; it
 * adds no behaviour of its own.
 */
package com.welsara.nativelib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The BitmapDrawable that AsyncBitmapLoader uses below Honeycomb.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
