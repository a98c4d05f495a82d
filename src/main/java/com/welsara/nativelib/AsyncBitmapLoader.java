/*
 * Loads bitmaps by URL into ImageViews on background tasks, with an optional in-memory LRU cache
 * checked first on the calling thread. A miss looks in Cache, then fetches online through
 * BitmapHelper and stores the result in both caches. Each ImageView holds an AsyncDrawable that
 * weakly points to its LoaderTask, so a newer request cancels an older one and a finished task
 * only draws if the view still points back to it. Shared pause and stop flags, guarded by
 * mPauseLock, let callers hold every pending task at its start or end them.
 */
package com.welsara.nativelib;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class AsyncBitmapLoader
{
    final static String TAG = "AsyncBitmapLoader";
    
    /**
     * No sizeOf override, so each entry counts as one and memCacheSize caps the number of
     * drawables; null when memCacheSize is zero or less, making every cache method a no-op.
     */
    private LruCache<String, BitmapDrawable> mMemCache;
    private Resources mRes;
    
    Bitmap mDefaultBitmap=null;
    
    public static final int SCALE_NONE = 0;	/// keep same
    public static final int	SCALE_FIT_WIDTH = 1;
    public static final int	SCALE_FIT_HEIGHT = 2;
    /**
     * Read by every LoaderTask; mPaused changes only under mPauseLock, and waiting tasks are woken
     * through notifyAll on it.
     */
    private boolean mPaused = false;
    private boolean mStopped = false;
    private Object mPauseLock = new Object();
    
    public AsyncBitmapLoader(Resources res, int memCacheSize) 
    {
    	this(res, memCacheSize, false);
    }
    
    public AsyncBitmapLoader(Resources res, int memCacheSize, boolean autoInSampleSize) {
    	this.mRes = res;
    	if (memCacheSize > 0) {
    		mMemCache = new LruCache<String, BitmapDrawable>(memCacheSize);
    	}
    }
    
    private void addToMemCache(String url, BitmapDrawable bm) {
        if (mMemCache != null) {
            mMemCache.put(url, bm);
        }
    }
    
    private BitmapDrawable getFromMemCache(String url) {
        BitmapDrawable bm = null;
        if (mMemCache != null) {
            bm = mMemCache.get(url);
        }
        return bm;
    }
    
    public void clearMemCache() {
        if (mMemCache != null) {
            mMemCache.evictAll();
        }
    }
    
    public int getCachedBitmapsCountInMemory() {
    	int ret = 0;
    	if (mMemCache != null) {
    		ret = mMemCache.snapshot().size();
    	}
    	return ret;
    }
    
    public void pauseAllLoadingTasks() {
        synchronized (mPauseLock) {
        	mPaused = true;
        }
    }
    
    /**
     * Clears the stop flag first, then wakes waiting tasks only if a pause was in force.
     */
    public void resumeAllLoadingTasks() {
    	mStopped = false;
    	
    	synchronized (mPauseLock) {
            if (mPaused) {
                mPaused = false;
                mPauseLock.notifyAll();
            }
        }
    }
    
    public void stopAllLoadingTasks() {
    	synchronized (mPauseLock) {
    		this.mStopped = true;
    		
    		// Also wakes any task blocked in the pause loop, which then ends as stopped.
    		mPaused = false;
    		mPauseLock.notifyAll();
    	}
    }
    
    public void loadBitmap(String url, ImageView img) {
    	loadBitmap(url, img, null, 0, null, SCALE_NONE);
    }
    
    public void loadBitmap(String url, ImageView img, int fadeInAnimationDuration, Bitmap defaultBitmap) {
    	loadBitmap(url, img, null, fadeInAnimationDuration, defaultBitmap, SCALE_NONE);
    }
    
    /**
     * The default bitmap is shown at once and stays if the URL is null or blank or the request is
     * already running. A memory-cache hit is set directly with no fade, scaling or listener call.
     */
    public void loadBitmap(String url, ImageView img, AsyncDrawableListener listener, int fadeInAnimationDuration, Bitmap defaultBitmap, int scaleType) {
    	mDefaultBitmap=defaultBitmap;
        if (defaultBitmap != null) {
            img.setImageBitmap(defaultBitmap);
        }

        if (url == null || url.trim().length() <= 0) {
            return;
        }
        
        final BitmapDrawable bm = getFromMemCache(url);
        if (bm != null && img != null) {
        	img.setImageDrawable(bm);
        } else if (cancelPotentialWork(url, img)) {
             // The AsyncDrawable shows the default bitmap while loading and carries the task link
             // that cancelPotentialWork and getAttachedImageView read.
             final LoaderTask task = new LoaderTask(img, listener, fadeInAnimationDuration, scaleType);
             final AsyncDrawable asyncDrawable =
                     new AsyncDrawable(defaultBitmap, task);
             img.setImageDrawable(asyncDrawable);
             task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, url);
        }        
    }
    
    /**
     * Older OS versions get a RecyclingBitmapDrawable; HONEYCOMB and newer get a plain
     * BitmapDrawable.
     */
    private BitmapDrawable createBitmapDrawable(Bitmap bm) {
        return Utils.hasOSVersion(Build.VERSION_CODES.HONEYCOMB) ?
                new BitmapDrawable(mRes, bm) :
                new RecyclingBitmapDrawable(mRes, bm);
    }
    
    /**
     * Returns false only when the view's current task has the same URL; any other running task is
     * cancelled with interruption and true is returned.
     */
    static boolean cancelPotentialWork(String url, ImageView imageView) {
        final LoaderTask loaderTask = getLoaderTask(imageView);

        boolean ret = true;
        if (loaderTask != null) {
            // _url is set only once doInBackground runs, so a queued task that has not started is
            // always cancelled, even for the same URL.
            final String bitmapUrl = loaderTask._url;
            if (bitmapUrl != null && bitmapUrl.equals(url)) {
                // The same work is already in progress.
                ret = false;
            } else {
                // Cancel previous task
                loaderTask.cancel(true);
            }
        }
        
        return ret;
    }
    
    static LoaderTask getLoaderTask(ImageView imageView) {
        LoaderTask ret = null;
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                ret = asyncDrawable.getLoaderTask();
            }
        }
        
        return ret;
    }
    
    static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A zero requested side leaves the size at 1. For a 600x1000 image and a 200x200 request,
        // widthRatio is 3 and heightRatio is 5, so 3 is returned.
        if ((reqWidth*reqHeight) > 0 && (height > reqHeight || width > reqWidth)) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
    
    /**
     * One load for one view; its result goes to the view only while the view's drawable still
     * names this task.
     */
    private class LoaderTask extends AsyncTask<String, Void, BitmapDrawable> 
    {
        private AsyncDrawableListener _listener;
        public String _url = null;
        private int _fadeInAnimationDuration = 0;

        /**
         * Weak, so a queued or running task does not keep the view alive.
         */
        private final WeakReference<ImageView> _imageViewReference;
        int _scaleType = SCALE_NONE;

        public LoaderTask(ImageView imageView, AsyncDrawableListener listener, int fadeInAnimationDuration, int scaleType) {
            _imageViewReference = new WeakReference<ImageView>(imageView);
            this._listener = listener;
            this._scaleType = scaleType;
            _fadeInAnimationDuration = fadeInAnimationDuration;
        }

        /**
         * Runs off the main thread and returns null when stopped, cancelled, detached from its
         * view or when no bitmap was found; a non-null result is also put in the memory cache.
         */
        @Override
        protected BitmapDrawable doInBackground(String... params) {
            this._url = params[0];
            
            BitmapDrawable ret = null;
            Bitmap bm = null;
            
            if (mStopped) return null;
            
            // wait if paused
        	synchronized (mPauseLock) {
                // Blocks while paused; onCancelled and stopAllLoadingTasks notify the lock, so a
                // cancelled or stopped task leaves the loop instead of waiting for a resume.
                while (mPaused && !isCancelled()) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        	
        	// Checked again because stopAllLoadingTasks clears mPaused as it stops, which ends the
        	// wait above.
        	if (mStopped) return null;
        	
            if (_url != null && !isCancelled()) {
	        	if (_url != null && !this.isCancelled() && this.getAttachedImageView() != null) {
	            	String p = this._url;
	            	if (p == null) {
	            		p = "";
	            	}
	            	
	            	// image_url stays null if encoding throws, and then the online fetch below is
	            	// skipped.
	            	String image_url=null;
					try {
						image_url = p + URLEncoder.encode(this._url.replace(p, ""), "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
	                  
	                if ((bm == null) && !isCancelled() && this.getAttachedImageView() != null) {
	                	// The Cache lookup and its store use the raw _url as key, while the online
	                	// fetch uses the encoded image_url.
	                	bm = Cache.getBitmapFromCacheWithUrl(_url, 1, 0);
	                	if (bm == null && !isCancelled() && this.getAttachedImageView() != null && image_url != null) {
		                    final ImageView imageView = getAttachedImageView();
		                    if (imageView != null) {
		                        // The fetched bitmap is handed to Cache even when the fetch
		                        // returns null.
		                        bm = BitmapHelper.loadBitmapOnline(image_url, 1);
		                        Cache.cacheMediaWithUrl(_url, bm, false);
		                    }
	                	}
	                }
                
	        	}
	            
	            if (bm != null && !isCancelled()) {
	                ret = createBitmapDrawable(bm);
	    			addToMemCache(_url, ret);
	            }
	            
            }
            
            return ret;
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = _imageViewReference.get();
            final LoaderTask bitmapWorkerTask = getLoaderTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
        
        /**
         * With resources and a positive duration the bitmap fades in from transparent over that
         * many milliseconds; otherwise it is set at once.
         */
        void setImageView(BitmapDrawable b, ImageView imageView) {
            final int fadeInDuration = _fadeInAnimationDuration;
            final Resources res = mRes;
            if (res != null && fadeInDuration > 0) {
                // Use TransitionDrawable to fade in.
                final TransitionDrawable td =
                        new TransitionDrawable(new Drawable[] {
                                new ColorDrawable(Color.TRANSPARENT),
                                b
                        });
                
                imageView.setImageDrawable(td);
                td.startTransition(fadeInDuration);
                
            } else {
            	imageView.setImageDrawable(b);
            }
        }
        
        /**
         * Runs on the main thread. Nothing is drawn once the task is cancelled, stopped or
         * replaced on its view; SCALE_FIT_WIDTH and SCALE_FIT_HEIGHT resize the bitmap to the
         * view's laid-out width or height, keeping its aspect ratio.
         */
        @Override
        protected void onPostExecute(BitmapDrawable b) {
            // Attach a new BitmapDrawable referencing the output only if the task
            // still exists for this ImageView.
            if (!isCancelled() && this.getAttachedImageView() != null) {
            	if (!mStopped) {
            		// u can only operate the ui elements in the main thread
	                if (b != null) {
	                	final ImageView imageView = getAttachedImageView();
	                	if (imageView != null) {
		                	// A view not laid out yet has no size to fit, so it gets the bitmap as loaded.
		                	if (_scaleType != SCALE_NONE && (_scaleType == SCALE_FIT_HEIGHT ? imageView.getHeight() : imageView.getWidth()) > 0) {
		                		Bitmap bm = b.getBitmap();
		                		int bw = bm.getWidth();
		                		int bh = bm.getHeight();
		                		int iw = imageView.getWidth();
		                		// Integer arithmetic: a 600x400 bitmap in a 300px-wide view gives
		                		// 300*400/600 = 200, so the result is 300x200.
		                		int fitWidthHeight = iw * bh / bw;
		                		Bitmap scaledBm;
		                		if (_scaleType == SCALE_FIT_HEIGHT) {
		                			// A 600x400 bitmap in a 150px-tall view gives 150*600/400 =
		                			// 225, so the result is 225x150.
		                			int fitHeightWidth = imageView.getHeight() * bw / bh;
		                			scaledBm = Bitmap.createScaledBitmap(bm, fitHeightWidth, imageView.getHeight(), false);
		                		} else {
		                			scaledBm = Bitmap.createScaledBitmap(bm, iw, fitWidthHeight, false);
		                		}
		                		// The scaled drawable is neither cached nor reused; the memory
		                		// cache keeps the unscaled drawable.
		                		if (getAttachedImageView() != null) {
			                		BitmapDrawable scaledBd = createBitmapDrawable(scaledBm);
			                		setImageView(scaledBd, imageView);
		                		}
		                	}
		                	else if (getAttachedImageView() != null) {
		                		setImageView(b, imageView);
		                	}
	                		
	                		// The listener always gets the unscaled bitmap from b, even when the
	                		// view shows a scaled copy.
	                		if (_listener != null && b != null) {
	                			_listener.onBitmapLoaded(b.getBitmap());
	                		}
	                	}
	                }
            	}
            }
        }
        
        /**
         * Wakes waiting tasks so a task cancelled while paused rechecks isCancelled and leaves the
         * pause loop.
         */
        @SuppressLint("NewApi")
		@Override
		protected void onCancelled(BitmapDrawable b) {
			super.onCancelled(b);
		
			synchronized (mPauseLock) {
		        mPauseLock.notifyAll();
		    } 
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			synchronized (mPauseLock) {
		        mPauseLock.notifyAll();
		    } 
		}
    }

    /**
     * Placeholder drawable that ties a view to its task; getLoaderTask returns null once the task
     * has been collected.
     */
    private class AsyncDrawable extends BitmapDrawable 
    {
        private final WeakReference<LoaderTask> _loaderTask;

        public AsyncDrawable(Bitmap bitmap, LoaderTask loaderTask) {
            super(mRes, bitmap);
            _loaderTask = new WeakReference<LoaderTask>(loaderTask);
        }

        public LoaderTask getLoaderTask() {
            return _loaderTask.get();
        }
    }
    
}
