// Stand-in for the YouTube Android Player API, which works through the YouTube app and which no
// registry serves: the player's calls that the app makes.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	void loadVideo(String videoId, int timeMillis);

	int getCurrentTimeMillis();

	void release();
}
