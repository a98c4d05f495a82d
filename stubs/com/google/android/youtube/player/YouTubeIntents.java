// Stand-in for the YouTube Android Player API, which works through the YouTube app and which no
// registry serves: intents for the YouTube app, found through the package manager.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class YouTubeIntents {

	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	public static boolean isYouTubeInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
			boolean forceFullscreen, boolean finishOnEnd) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		intent.setPackage(YOUTUBE_PACKAGE);
		intent.putExtra("force_fullscreen", forceFullscreen);
		intent.putExtra("finish_on_end", finishOnEnd);
		return intent;
	}
}
