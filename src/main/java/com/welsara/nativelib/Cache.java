/*
 * Stores thumbnails as PNG files in a media folder under the app's private "cache" directory,
 * which initCache sets once per process. Files are named either by the URL-encoded URL or by a
 * name the caller gives, such as a video id, and are read back through BitmapHelper. Errors are
 * swallowed: failed writes are silent and failed reads return null.
 */
package com.welsara.nativelib;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

public class Cache {

	private static String CACHE_DIR;
	private static String MEDIA_CACHE_DIR;

	public static void initCache(Context context) {
		// The first call wins; later contexts are ignored, so the paths stay fixed for the
		// process.
		if (CACHE_DIR != null)
			return;
		File cacheDir = context.getDir("cache", Context.MODE_PRIVATE);
		CACHE_DIR = cacheDir.getAbsolutePath();
		File mediaCacheDir = new File(cacheDir, "media");
		if (!mediaCacheDir.exists())
			mediaCacheDir.mkdirs();
		MEDIA_CACHE_DIR = mediaCacheDir.getAbsolutePath();
	}

	public static boolean isCachedMedia(String url) {
		try {
			// URL-encoding flattens slashes and other URL characters into one file name, e.g.
			// "a/b" becomes "a%2Fb".
			File file = new File(MEDIA_CACHE_DIR + "/" + URLEncoder.encode(url, Utils.CHARSET));
			return file.exists();
		} catch (Exception e) {
		}
		return false;
	}

	public static void cacheMediaWithUrl(String url, Bitmap bitmap, boolean autoRecycle) {
		try {
			File file = new File(MEDIA_CACHE_DIR + "/" + URLEncoder.encode(url, Utils.CHARSET));
			FileOutputStream out = new FileOutputStream(file.getAbsoluteFile());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// Recycling frees the pixels, so a caller passing true must not draw this bitmap
			// again.
			if (autoRecycle) {
				bitmap.recycle();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the full path written, or null when writing fails.
	 */
	public static String cacheMediaWithVideoId(String fileName, Bitmap bitmap, boolean autoRecycle) {
		String fileNameWithPath = MEDIA_CACHE_DIR + "/" + fileName;
		try {
			File file = new File(fileNameWithPath);
			FileOutputStream out = new FileOutputStream(file.getAbsoluteFile());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			if (autoRecycle) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			fileNameWithPath = null;
		}
		return fileNameWithPath;
	}

	public static Bitmap getBitmapFromCacheWithVideoId(String videoId) {
		// The defaults allow one retry at sample size 2 after an out-of-memory failure.
		return getBitmapFromCacheWithVideoId(videoId, 1, 1);
	}

	public static Bitmap getBitmapFromCacheWithVideoId(String videoId, int inSampleSize, int retryTime) {
		Bitmap bitmap = null;
		try {
			String fileName = MEDIA_CACHE_DIR + "/" + videoId;
			bitmap = BitmapHelper.loadLocalBitmap(fileName, inSampleSize, retryTime);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}

	public static Bitmap getBitmapFromCacheWithUrl(String url) {
		return getBitmapFromCacheWithUrl(url, 1, 1);
	}

	public static Bitmap getBitmapFromCacheWithUrl(String url, int inSampleSize, int retryTime) {
		Bitmap bitmap = null;
		try {
			String fileName = MEDIA_CACHE_DIR + "/" + URLEncoder.encode(url, Utils.CHARSET);
			bitmap = BitmapHelper.loadLocalBitmap(fileName, inSampleSize, retryTime);
		} catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
}
