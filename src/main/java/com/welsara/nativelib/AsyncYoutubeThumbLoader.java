/*
 * Shows YouTube video thumbnails in ImageViews from a byte-sized memory cache or Cache, and
 * otherwise asks a YouTubeThumbnailLoader for them. The loader arrives later through
 * ThumbnailListener after the thumbnail view is initialized with Common.YOUTUBE_KEY; until then
 * requests only show the placeholder. Loaded thumbnails are read from the thumbnail view, stored
 * in both caches and passed to the outside listener. onDestroy releases the loader and drops the
 * cache.
 */
package com.welsara.nativelib;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.welsara.log.Log;
import com.welsara.nativelibfilm.R;

import java.lang.ref.WeakReference;

public class AsyncYoutubeThumbLoader {
	private WeakReference<YouTubeThumbnailView> mThumbView;
    private ThumbnailListener mThumbListener = new ThumbnailListener();
	/**
	 * Null until onInitializationSuccess, and again after onDestroy.
	 */
	private YouTubeThumbnailLoader mThumbLoader;
	/**
	 * Lets a loader delivered after onDestroy be released instead of kept.
	 */
	private boolean mDestroyed = false;
	
	private LruCache<String, Bitmap> mMemCache;
	public AsyncYoutubeThumbLoaderListner mAsyncYoutubeThumbLoaderListner;
	
	public AsyncYoutubeThumbLoader(YouTubeThumbnailView thumbView, AsyncYoutubeThumbLoaderListner listener) {
		this.mAsyncYoutubeThumbLoaderListner = listener;
		
		if (thumbView != null) {
			this.mThumbView = new WeakReference<YouTubeThumbnailView>(thumbView);
	        mThumbView.get().initialize(Common.YOUTUBE_KEY, mThumbListener);
		}
        
		// 30 MB, each entry counted by its bitmap's bytes.
		int cacheSize = 30 * 1024 * 1024;
        this.mMemCache = new LruCache<String, Bitmap>(cacheSize) {
        	@Override
        	protected int sizeOf(String key, Bitmap value) {
        		// Weight in bytes, for example 40000 for a 100x100 ARGB_8888 bitmap (400 row bytes
        		// times 100 rows).
        		return value.getRowBytes() * value.getHeight();
        	}
        };
	}
	
	/**
	 * Exceptions during teardown, including the case where no loader was ever set, are swallowed.
	 */
	public void onDestroy() {
		mDestroyed = true;
		try {
			Log.i("YoutubeBox", "AsyncYoutubeThumbLoader ... onDestroy");
			
			this.clearMemCache();
			// With the cache null, later puts and gets are no-ops and lookups go straight to
			// Cache.
			this.mMemCache = null;
	   		
			this.mThumbLoader.setOnThumbnailLoadedListener(null);
	   	    this.mThumbLoader.release();
	   	    this.mThumbLoader = null;
		} catch (Exception ex) {
			
		}
	}
	
	public interface AsyncYoutubeThumbLoaderListner {
		/**
		 * called when thumb loaded by YoutubeThumbnailLoader
		 * can be used to cache the thumb
		 * 
		 * @param videoId
		 * @param cacheFile
		 * @param bitmap
		 */
		void onThumbLoaded(String videoId, String cacheFile, Bitmap bitmap);
	}
	
	public void addToMemCache(String videoId, Bitmap bm) {
        if (this.mMemCache != null) {
        	this.mMemCache.put(videoId, bm);
        }
	}
	
	public Bitmap getBimapFromCache(String videoId) {
		return (this.mMemCache != null ? this.mMemCache.get(videoId) : null);
	}
	
	public void clearMemCache() {
        if (this.mMemCache != null) {
        	this.mMemCache.evictAll();
        }
    }
	
	/**
	 * Looks in memory first, then Cache, showing a hit in imgView; a null or empty id shows only
	 * the placeholder.
	 */
	public void loadThumbWithVideoId(String videoId, ImageView imgView) {
		if (videoId != null && videoId.length() != 0) {
			Bitmap bm = null;
			if (this.mMemCache != null) {
				bm = this.mMemCache.get(videoId);
			}
			
			if (bm == null) {
				bm = Cache.getBitmapFromCacheWithVideoId(videoId);
			}
			
			if (bm != null) {
				imgView.setImageBitmap(bm);
			} else {				
				// On a miss imgView keeps the placeholder; the loaded thumbnail appears in the
				// YouTubeThumbnailView and reaches onThumbnailLoaded, not this ImageView.
				imgView.setImageResource(R.drawable.youtube);
				if (this.mThumbLoader != null) {
					Log.i("YoutubeBox", "load thumb from YoutubeThumbnailLoader : " + videoId);
					try {
	        			this.mThumbLoader.setVideo(videoId);
	        		} catch (Exception ex) {
	        			
	        		}
        		}
			}
		} else {
			imgView.setImageResource(R.drawable.youtube);
		}
	}
    
    private final class ThumbnailListener implements 
    		YouTubeThumbnailView.OnInitializedListener,
    		YouTubeThumbnailLoader.OnThumbnailLoadedListener {
        @Override
        public void onInitializationSuccess(
                YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
        	Log.i("YoutubeBox", "onInitializationSuccess...");
        	// A loader that arrives after onDestroy is released at once.
        	if (mDestroyed) {
        		loader.release();
        		return;
        	}
            // Kept so loadThumbWithVideoId can request videos; this listener then receives each
            // loaded thumbnail.
            mThumbLoader = loader;
            loader.setOnThumbnailLoadedListener(this);
        }

        @Override
        public void onInitializationFailure(
                YouTubeThumbnailView view, YouTubeInitializationResult result) {
        	view.setImageResource(R.drawable.youtube);
        	Log.i("YoutubeBox", "onInitializationFailure...");
        }

		@Override
		public void onThumbnailLoaded(YouTubeThumbnailView view,
				String videoId) {
			Log.i("YoutubeBox", "onThumbnailLoaded...");
			// Only a BitmapDrawable is read; any other drawable leaves the caches and the outside
			// listener untouched.
			if (view.getDrawable() instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
				
				if (mMemCache != null) {
					mMemCache.put(videoId, bm);
				}
				
				// The value Cache returns is passed on to the outside listener as cacheFile.
				String cacheFile = Cache.cacheMediaWithVideoId(videoId, bm, false);
				
				if (mAsyncYoutubeThumbLoaderListner != null) {
					mAsyncYoutubeThumbLoaderListner.onThumbLoaded(videoId, cacheFile, bm);
				}
			}
		}

		@Override
		public void onThumbnailError(YouTubeThumbnailView view,
				YouTubeThumbnailLoader.ErrorReason errorReason) {
			// On a load error the thumbnail view falls back to the placeholder drawable, the same
			// as on an initialization failure.
			view.setImageResource(R.drawable.youtube);
			Log.e("YoutubeBox", "onThumbnailError...");
		}
    }
}
