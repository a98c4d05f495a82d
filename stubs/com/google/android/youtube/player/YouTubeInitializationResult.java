// Stand-in for the YouTube Android Player API, which works through the YouTube app and which no
// registry serves.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	DEVELOPER_KEY_INVALID
}
