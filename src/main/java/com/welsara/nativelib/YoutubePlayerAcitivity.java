/*
 * Plays one video with the YouTube player library, starting at its stored position. The VideoData
 * arrives as a serializable extra, and the player is kept once initialization succeeds. onPause
 * writes the player's position and the current time back into that object, then to the video table
 * and to a local broadcast. If initialization fails, only a toast is shown and nothing is saved
 * later. Back starts the activity class named in another extra and clears the stack above it.
 */
package com.welsara.nativelib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.welsara.nativelib.db.VideoData;
import com.welsara.nativelib.db.VideoDataSource;
import com.welsara.nativelibfilm.R;

import java.util.Date;

/**
 * In-app player for one VideoData, opened by BaseActivity when the YouTube app is missing. Leaving
 * it stores the position in the database and tells the list through UPDATE_VIDEO_DATA.
 */
public class YoutubePlayerAcitivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	private VideoData mVideoData;
	private YouTubePlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_player_activity);

		// The same key names the extra in the UPDATE_VIDEO_DATA broadcast sent from onPause.
		mVideoData = (VideoData) getIntent().getSerializableExtra("com.welsara.youbox.VIDEO_DATA");
		YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.player);
		playerView.initialize(Common.YOUTUBE_KEY, this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		mPlayer = player;
		// A restored player keeps its own video and position, so the video is loaded from lastSeek
		// only on a fresh start.
		if (!wasRestored) {
			player.loadVideo(mVideoData.videoId, mVideoData.lastSeek);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		Toast.makeText(this, R.string.error_player, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause() {
		// mPlayer stays null until initialization succeeds, so a failed or unfinished start stores
		// nothing.
		if (mPlayer != null) {
			mVideoData.lastSeek = mPlayer.getCurrentTimeMillis();
			mVideoData.lastWatching = new Date(System.currentTimeMillis());

			// Opens a connection for this one update and closes it straight after.
			VideoDataSource datasource = new VideoDataSource(this);
			datasource.open();
			datasource.updateVideoData(mVideoData);
			datasource.close();

			Intent intent = new Intent("com.welsara.youbox.UPDATE_VIDEO_DATA");
			intent.putExtra("com.welsara.youbox.VIDEO_DATA", mVideoData);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Common.ACTION_OPEN_MAIN_ACTIVITY);
		intent.setClassName(this, getIntent().getStringExtra("com.welsara.nativelib.MAIN_CLASS_NAME"));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
