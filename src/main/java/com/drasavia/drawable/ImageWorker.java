/*
 * Binds images to ImageViews asynchronously through an optional ImageCache, with subclasses
 * supplying processBitmap. loadImage shows a cached drawable at once. Otherwise it cancels any
 * task on the view for different data, installs an AsyncDrawable placeholder that links the view
 * to a new BitmapWorkerTask, and starts that task on BackgroundTask.executor. Running tasks read
 * the pause flag, its lock and the exit flag. Cache maintenance goes through
 * ImageWorkerCommandTask as numbered commands, which call back into the matching Internal methods.
 */
package com.drasavia.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.drasavia.util.Logger;

public abstract class ImageWorker {
	static final String TAG = "ImageWorker";
	/**
	 * Milliseconds passed to TransitionDrawable.startTransition.
	 */
	private static final int FADE_IN_TIME = 200;

    protected Context context;
    protected Resources resources;

	ImageCache cache;
    private CatalogImageLoader cacheParams;
	private Bitmap loadingBitmap;
	private boolean fadeIn = true;
	/**
	 * Read by BitmapWorkerTask at each stage; when true, tasks skip loading and drop their
	 * results.
	 */
	boolean exitTasksEarly = false;
	protected boolean pauseWork = false;
	/**
	 * Guards pauseWork; paused tasks wait on this object and are woken with notifyAll.
	 */
	final Object pauseWorkLock = new Object();

	protected ImageWorker(Context context) {
        this.context = context;
        this.resources = context.getResources();
	}
	
	/**
	 * Cancels the task linked to the view, if any, but leaves the view's placeholder drawable in
	 * place.
	 */
	public static void cancelWork(ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            bitmapWorkerTask.cancel(true);
            Logger.logDebug(TAG, "cancelWork - cancelled work for " + bitmapWorkerTask.data);
        }
    }
    
	void setImageDrawableWithFade(ImageView imageView, Drawable drawable) {
		// The image fades in from transparent over the loading bitmap, which is set as the view's
		// background.
		if (fadeIn) {
			// Transition drawable with a transparent drawable and the final drawable
			final TransitionDrawable transitionDrawable =
					new TransitionDrawable(new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT),
							drawable
					});
			// Set background to loading bitmap
			imageView.setBackgroundDrawable(
					new BitmapDrawable(resources, loadingBitmap));

			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}
	
	/**
	 * Returns true when the caller should start a new task. That happens when no task is attached,
	 * or when the attached task had null or different data and has been cancelled. For example,
	 * with "a" loading, a request for "a" returns false, while a request for "b" cancels "a" and
	 * returns true.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {

        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData ==null || !bitmapData.equals(data)) {
                bitmapWorkerTask.cancel(true);
                Logger.logDebug(TAG, "cancelPotentialWork - " +
                        "cancelled work for " + data);
            } else {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * Yields null for a null view, for a drawable that is not an AsyncDrawable, or once the weakly
	 * held task is gone.
	 */
	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }
	
	protected abstract Bitmap processBitmap(Object data);
	
	protected void initCacheInternal() {
        if (cache != null) cache.init();
    }
	
	/**
	 * The cache field is set before command 1 queues initCacheInternal, which acts on that cache.
	 */
	public void addImageCache(FragmentManager fm, CatalogImageLoader cacheParams) {
        this.cacheParams = cacheParams;
        cache = ImageCache.getInstance(fm, this.cacheParams);
        new ImageWorkerCommandTask(this).execute(1);
    }
	
    public void loadImage(Object data, ImageView imageView) {
        // Null data is ignored and the view keeps its current drawable.
        if (data == null) return;
        BitmapDrawable value = null;
        if (cache != null) {
            value = cache.getBitmapDrawable(String.valueOf(data));
        }
        if (value != null) {
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(data, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(this, data, imageView);
            // The placeholder is set before the task starts, so the task's attachment check finds
            // it. getBitmapWorkerTask later uses it to find this task from the view.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeOnExecutor(BackgroundTask.executor, new Void[0]);
        }
    }
	
    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
    
    protected void clearCacheInternal() {
        if (cache != null) cache.clearDiskCache();
    }
	
	/**
	 * The pause is also cleared, so waiting tasks wake and see the exit flag.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }
	
	protected void flushCacheInternal() {
        if (cache != null) cache.flushDiskCache();
    }
	
	/**
	 * Setting the flag makes new tasks wait; clearing it wakes every waiting task under the same
	 * lock.
	 */
	public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) pauseWorkLock.notifyAll();
        }
    }
	
	/**
	 * cache is set to null, so later loads skip caching until addImageCache runs again.
	 */
	protected void closeCacheInternal() {
        if (cache != null) {
            cache.closeDiskCache();
            cache = null;
        }
    }
	
	protected ImageCache getImageCache() {
        return cache;
    }
	
	protected void clearDiskCacheInternal() {
        if (cache != null) cache.clearDiskCache();
    }

    protected void flushDiskCacheInternal() {
        if (cache != null) cache.flushDiskCache();
    }

    protected void closeDiskCacheInternal() {
        if (cache != null) {
            cache.closeDiskCache();
            cache = null;
        }
    }

    protected void clearMemoryCacheInternal() {
        if (cache != null) cache.clearMemoryCache();
    }

    /**
     * Command codes must match ImageWorkerCommandTask's switch: 0 clear, 1 init, 2 flush, 3 close,
     * 7 clear memory.
     */
    public void clearCache() {
        new ImageWorkerCommandTask(this).execute(0);
    }

    public void flushCache() {
        new ImageWorkerCommandTask(this).execute(2);
    }

    public void closeCache() {
        new ImageWorkerCommandTask(this).execute(3);
    }

    public void clearMemoryCache() {
        new ImageWorkerCommandTask(this).execute(7);
    }

}
