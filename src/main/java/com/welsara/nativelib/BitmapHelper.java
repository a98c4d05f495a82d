/*
 * Decodes bitmaps from a file path or an HTTP URL, returning null instead of throwing when
 * decoding or loading fails.
 */
package com.welsara.nativelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BitmapHelper {

	/**
	 * A sample size of 0 or less becomes 1. On OutOfMemoryError it retries with the size raised by
	 * one, up to retryTime more times: (1, 2) tries 1, then 2, then 3. The decoder rounds sizes
	 * down to a power of two, so 2 and 3 decode at the same scale. Other exceptions give null.
	 */
	public static Bitmap loadLocalBitmap(String imageUrl, int inSampleSize, int retryTime) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = (inSampleSize > 0 ? inSampleSize : 1);
			bitmap = BitmapFactory.decodeFile(imageUrl, opt);
		} catch (OutOfMemoryError e) {
			Log.w("DataLoader.AsynchronousImageLoader",
					"Can not load image with inSampleSize=" + inSampleSize
							+ ": MemoryLeakException. Retrying to load it again...");
			// We make this retry again, to be sure that problem was caused by
			// insufficient memory.
			if (retryTime > 0) {
				bitmap = loadLocalBitmap(imageUrl, inSampleSize + 1, retryTime - 1);
			}
		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Reads the whole body into memory and decodes it once; any status other than 200, or an I/O
	 * or memory failure, yields null. Each call builds and shuts down its own client.
	 */
	public static Bitmap loadBitmapOnline(String imageUrl, int inSampleSize) {
		HttpUriRequest request = null;
		Bitmap bitmap = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		try {
			request = new HttpGet(imageUrl);
			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			final int statusCode = statusLine.getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				byte[] bytes = EntityUtils.toByteArray(entity);

				int sampleSize = (inSampleSize > 0 ? inSampleSize : 1);

				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);

			}
		} catch (IOException | OutOfMemoryError e) {

		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (request != null) {
				// Aborting releases the connection that the failed request was holding.
				request.abort();
			}
		} finally {
			// Closes this client's connection, read to the end or not.
			httpClient.getConnectionManager().shutdown();
		}

		return bitmap;
	}
}
