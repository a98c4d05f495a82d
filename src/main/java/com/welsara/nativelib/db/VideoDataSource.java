/*
 * Wraps the SQLite table that holds VideoData rows. open must come before any query or write,
 * because it sets the database the other methods use; close releases it through the helper. Rows
 * are read back in _id order, which is the order they were inserted. Update and delete match rows
 * by video_id, not by _id. lastWatching is stored as epoch milliseconds, and NULL means the video
 * is not yet watched.
 */
package com.welsara.nativelib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The video table. Rows keep the asset's order; a video is found by its videoId.
 */
public class VideoDataSource {

	static final String TABLE_VIDEO = "video";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_NAME = "name";
	static final String COLUMN_VIDEO_ID = "video_id";
	static final String COLUMN_DURATION = "duration";
	static final String COLUMN_LAST_SEEK = "last_seek";
	static final String COLUMN_LAST_WATCHING = "last_watching";

	/**
	 * This order fixes the cursor indexes 0 to 4 that getAllVideoData reads.
	 */
	private static final String[] ALL_COLUMNS = { COLUMN_NAME, COLUMN_VIDEO_ID,
			COLUMN_DURATION, COLUMN_LAST_SEEK, COLUMN_LAST_WATCHING };

	private final VideoSQLiteHelper mHelper;
	private SQLiteDatabase mDatabase;

	public VideoDataSource(Context context) {
		mHelper = new VideoSQLiteHelper(context);
	}

	public void open() {
		mDatabase = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	public List<VideoData> getAllVideoData() {
		List<VideoData> list = new ArrayList<VideoData>();
		// Ordering by the autoincrement _id returns rows in insertion order.
		Cursor cursor = mDatabase.query(TABLE_VIDEO, ALL_COLUMNS, null, null,
				null, null, COLUMN_ID);
		try {
			while (cursor.moveToNext()) {
				VideoData videoData = new VideoData();
				videoData.name = cursor.getString(0);
				videoData.videoId = cursor.getString(1);
				videoData.duration = cursor.getInt(2);
				videoData.lastSeek = cursor.getInt(3);
				// A NULL column leaves lastWatching null, which the list shows as unwatched.
				if (!cursor.isNull(4)) {
					videoData.lastWatching = new Date(cursor.getLong(4));
				}
				list.add(videoData);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insertVideoData(VideoData videoData) {
		ContentValues values = toValues(videoData);
		// Only inserts write name and video_id, and both columns are NOT NULL, so both must be
		// set.
		values.put(COLUMN_NAME, videoData.name);
		values.put(COLUMN_VIDEO_ID, videoData.videoId);
		mDatabase.insert(TABLE_VIDEO, null, values);
	}

	/** Stores the position, duration and last-watched time of the row with this videoId. */
	public void updateVideoData(VideoData videoData) {
		// name is not written, so a VideoData that holds only a videoId and player fields keeps
		// the stored name; every row with that video_id changes. The bound argument carries ids
		// such as "it's-one" intact.
		mDatabase.update(TABLE_VIDEO, toValues(videoData), COLUMN_VIDEO_ID + " = ?",
				new String[] { videoData.videoId });
	}

	public void deleteVideoData(VideoData videoData) {
		mDatabase.delete(TABLE_VIDEO, COLUMN_VIDEO_ID + " = ?",
				new String[] { videoData.videoId });
	}

	public void deleteAllData() {
		mDatabase.delete(TABLE_VIDEO, null, null);
	}

	private static ContentValues toValues(VideoData videoData) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DURATION, videoData.duration);
		values.put(COLUMN_LAST_SEEK, videoData.lastSeek);
		// Stores getTime() milliseconds, or SQL NULL while the video is unwatched.
		values.put(COLUMN_LAST_WATCHING, videoData.lastWatching == null ? null
				: videoData.lastWatching.getTime());
		return values;
	}

	static class VideoSQLiteHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "nativelibfilm.db";
		private static final int DATABASE_VERSION = 1;

		VideoSQLiteHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_VIDEO + " (" + COLUMN_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME + " TEXT NOT NULL, "
					+ COLUMN_VIDEO_ID + " TEXT NOT NULL, " + COLUMN_DURATION + " INTEGER, "
					+ COLUMN_LAST_SEEK + " INTEGER, " + COLUMN_LAST_WATCHING + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
