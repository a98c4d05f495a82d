package com.welsara.nativelib;

/**
 * List of Intent Actions and Extra
 *
 */
public class Common {
	
	/**
	 * String "com.welsara.nativelib.OPEN_MAIN_ACTIVITY"
	 */
	public static final String ACTION_OPEN_MAIN_ACTIVITY = "com.welsara.nativelib.OPEN_MAIN_ACTIVITY";

	/**
	 * A single shared constant, read wherever the YouTube key is needed.
	 */
	public static final String YOUTUBE_KEY = "YOUR_YOUTUBE_API_KEY";
}
