// Stand-in for the YouTube Android Player API, which works through the YouTube app and which no
// registry serves. Initialization succeeds at once for any non-empty key.
package com.google.android.youtube.player;

import android.content.Context;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

	public interface OnInitializedListener {
		void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

		void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
	}

	public YouTubeThumbnailView(Context context) {
		super(context);
	}

	public void initialize(String developerKey, OnInitializedListener listener) {
		if (developerKey == null || developerKey.length() == 0) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
		} else {
			listener.onInitializationSuccess(this, new YouTubeThumbnailLoader(this));
		}
	}
}
