// Stand-in for the YouTube Android Player API, which works through the YouTube app and which no
// registry serves. It plays nothing: the player only keeps the position, the start position
// given to loadVideo plus the time since on SystemClock.uptimeMillis().
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.WHITE);
	}

	/**
	 * The real view connects to the YouTube app and answers later, while this stub answers before
	 * returning and fails only on a null or empty key.
	 */
	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (developerKey == null || developerKey.length() == 0) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
		} else {
			listener.onInitializationSuccess(this, new Player(), false);
		}
	}

	private class Player implements YouTubePlayer {
		private int mStartMillis;
		private long mLoadedAt = -1;

		@Override
		public void loadVideo(String videoId, int timeMillis) {
			mStartMillis = timeMillis;
			mLoadedAt = SystemClock.uptimeMillis();
			setText(videoId);
		}

		@Override
		public int getCurrentTimeMillis() {
			return mLoadedAt < 0 ? 0 : mStartMillis + (int) (SystemClock.uptimeMillis() - mLoadedAt);
		}

		@Override
		public void release() {
			mLoadedAt = -1;
		}
	}
}
