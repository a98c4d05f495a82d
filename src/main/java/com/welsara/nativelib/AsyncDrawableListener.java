/*
 * Callback that AsyncBitmapLoader invokes with the loaded, unscaled bitmap.
 */
package com.welsara.nativelib;

import android.graphics.Bitmap;

public interface AsyncDrawableListener {
	void onBitmapLoaded(Bitmap bitmap);
}
