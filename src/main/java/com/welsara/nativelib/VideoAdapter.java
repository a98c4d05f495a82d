/*
 * Binds each VideoData of a list shared with its caller to a row of the layout that the activity's
 * style names. Binding fills the name and a minutes:seconds duration, and asks the activity's
 * thumbnail loader to fill the thumb. Progress and last-watched time are shown only for videos
 * that have a lastWatching date. Each row's more button hands its position back to the activity's
 * popup menu, and onDestroy passes teardown to the thumbnail loader.
 */
package com.welsara.nativelib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsara.nativelib.db.VideoData;
import com.welsara.nativelibfilm.R;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the style's item layout: thumbnail, name, duration, and for a watched video its progress
 * and when it was last watched.
 */
public class VideoAdapter extends BaseAdapter {

	private final BaseActivity mActivity;
	private final List<VideoData> mList;
	private final AsyncYoutubeThumbLoader mThumbLoader;

	public VideoAdapter(BaseActivity activity, List<VideoData> list) {
		mActivity = activity;
		mList = list;
		mThumbLoader = activity.getThumbLoader();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public VideoData getItem(int position) {
		return mList.get(position);
	}

	/** Removes the video from this adapter's list, which a search may have filtered. */
	public void remove(VideoData videoData) {
		// Removes the first element equal to the argument, which VideoData defines by videoId; as
		// with any BaseAdapter, the list redraws only after notifyDataSetChanged.
		mList.remove(videoData);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(
					mActivity.getStyleClass().itemResId, parent, false);
		}
		// Every field below is set on every bind, so a reused convertView never keeps another
		// video's text; duration is in seconds, so 125 prints as "2:05", and Locale.US keeps the
		// digits ASCII.
		VideoData videoData = getItem(position);

		((TextView) view.findViewById(R.id.videoName)).setText(videoData.name);
		((TextView) view.findViewById(R.id.duration)).setText(String.format(Locale.US,
				"%d:%02d", videoData.duration / 60, videoData.duration % 60));
		mThumbLoader.loadThumbWithVideoId(videoData.videoId,
				(ImageView) view.findViewById(R.id.thumb));

		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		TextView lastWatching = (TextView) view.findViewById(R.id.lastWatching);
		// Both branches set visibility because a recycled convertView may come from a watched row.
		if (videoData.lastWatching == null) {
			progressBar.setVisibility(View.GONE);
			lastWatching.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			// lastSeek is in milliseconds, so the maximum is the duration times 1000: a duration
			// of 300 and a lastSeek of 90000 fill 30 percent.
			progressBar.setMax(videoData.duration * 1000);
			progressBar.setProgress(videoData.lastSeek);
			lastWatching.setVisibility(View.VISIBLE);
			lastWatching.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.SHORT).format(videoData.lastWatching));
		}

		view.findViewById(R.id.buttonMore).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.onContextPopupMenu(v, position);
			}
		});
		return view;
	}

	public void onDestroy() {
		mThumbLoader.onDestroy();
	}
}
