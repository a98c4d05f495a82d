// Stand-in for the YouTube Android Player API, which works through the YouTube app and which no
// registry serves. It fetches nothing: setVideo puts a plain one-colour bitmap, its colour
// taken from the video id, on the view and answers on the main thread after the call returns.
package com.google.android.youtube.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

public class YouTubeThumbnailLoader {

	public enum ErrorReason {
		NETWORK_ERROR, INTERNAL_ERROR
	}

	public interface OnThumbnailLoadedListener {
		void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

		void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final YouTubeThumbnailView mView;
	private OnThumbnailLoadedListener mListener;

	YouTubeThumbnailLoader(YouTubeThumbnailView view) {
		mView = view;
	}

	public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
		mListener = listener;
	}

	/**
	 * The real loader fetches the image over the network and can report a failed fetch through
	 * onThumbnailError, which this stub never calls.
	 */
	public void setVideo(final String videoId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.BLACK | videoId.hashCode());
				mView.setImageBitmap(bitmap);
				if (mListener != null) {
					mListener.onThumbnailLoaded(mView, videoId);
				}
			}
		});
	}

	public void release() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}
}
