/*
 * Turns the episode JSON asset into VideoData objects and can insert such a list into the video
 * table. parse reads the whole asset as text in Utils.CHARSET, then builds one VideoData per array
 * element. commitListDataToDB inserts the list in order, so the table's order follows the asset.
 */
package com.welsara.nativelib.parser;

import android.content.Context;

import com.welsara.log.Log;
import com.welsara.nativelib.Utils;
import com.welsara.nativelib.db.VideoData;
import com.welsara.nativelib.db.VideoDataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the episode asset: a JSON array of {"name", "videoId", "duration"}, duration in seconds.
 */
public class EpisodeParser {

	private final Context mContext;
	private final String mAssetPath;

	public EpisodeParser(Context context, String assetPath) {
		mContext = context;
		mAssetPath = assetPath;
	}

	/** An unreadable asset gives the episodes read so far. */
	public List<VideoData> parse() {
		List<VideoData> list = new ArrayList<VideoData>();
		try {
			JSONArray episodes = new JSONArray(readAsset());
			// A missing name or videoId makes getString throw, which ends the loop; the list keeps
			// the elements read before it.
			for (int i = 0; i < episodes.length(); i++) {
				JSONObject episode = episodes.getJSONObject(i);
				VideoData videoData = new VideoData();
				videoData.name = episode.getString("name");
				videoData.videoId = episode.getString("videoId");
				// optInt gives 0 when duration is missing or is not a number.
				videoData.duration = episode.optInt("duration");
				list.add(videoData);
			}
		} catch (Exception e) {
			Log.e("EpisodeParser", "can not read " + mAssetPath + ": " + e);
		}
		return list;
	}

	public void commitListDataToDB(List<VideoData> list) {
		VideoDataSource datasource = new VideoDataSource(mContext);
		datasource.open();
		for (VideoData videoData : list) {
			datasource.insertVideoData(videoData);
		}
		datasource.close();
	}

	private String readAsset() throws Exception {
		InputStream in = mContext.getAssets().open(mAssetPath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString(Utils.CHARSET);
		} finally {
			in.close();
		}
	}
}
