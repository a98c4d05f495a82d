/*
 * Serializable record of one video that travels in intent extras and maps to one table row; equals
 * and hashCode rest on videoId alone.
 */
package com.welsara.nativelib.db;

import java.io.Serializable;
import java.util.Date;

/**
 * One episode. Two VideoData are equal when their videoId is.
 */
public class VideoData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String videoId;
	/** length in seconds */
	public int duration;
	/** last position in milliseconds */
	public int lastSeek;
	/** null until the video is watched in the app */
	public Date lastWatching;

	/** Copies what the player changes. */
	public void copyData(VideoData other) {
		// Name, videoId and duration are left as they are, so an update that carries only the
		// player fields never blanks them.
		lastSeek = other.lastSeek;
		lastWatching = other.lastWatching;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VideoData && videoId != null && videoId.equals(((VideoData) o).videoId);
	}

	@Override
	public int hashCode() {
		return videoId == null ? 0 : videoId.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
