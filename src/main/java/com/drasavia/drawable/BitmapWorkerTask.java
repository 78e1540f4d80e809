/*
 * Loads one image for one ImageView. It first waits out any pause, then tries the worker's cache,
 * then the worker's processBitmap. It wraps the bitmap in a drawable, stores it in the cache and
 * shows it only if the view still points back to this task. It shares the pause flag, lock, exit
 * flag and cache with its ImageWorker, and holds the view weakly so a pending task does not keep
 * the view reachable.
 */
package com.drasavia.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.drasavia.util.Logger;

import java.lang.ref.WeakReference;

class BitmapWorkerTask extends BackgroundTask {

    Object data;
    final ImageWorker imageWorker;
    private final WeakReference imageViewReference;
    
    public BitmapWorkerTask(ImageWorker imageWorker, Object data, ImageView imageView) {
        this.imageWorker = imageWorker;
        this.data = data;
        imageViewReference = new WeakReference<ImageView>(imageView);
    }
    
    /**
     * Returns the view only while the view's drawable is an AsyncDrawable pointing at this task;
     * if the view was given other data or was collected, this yields null so stale work is skipped
     * or dropped.
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = (ImageView) imageViewReference.get();
        final BitmapWorkerTask bitmapWorkerTask = ImageWorker.getBitmapWorkerTask(imageView);

        if (this == bitmapWorkerTask) {
            return imageView;
        }

        return null;
    }
	
	protected BitmapDrawable loadBitmap(Void... params) {
        BitmapDrawable drawable = null;
        Logger.logDebug(ImageWorker.TAG, "doInBackground - starting work");
        final String dataString = String.valueOf(data);
        Bitmap bitmap = null;

        // Wait here if work is paused and the task is not cancelled
        synchronized (imageWorker.pauseWorkLock) {
            // The loop rechecks both flags after each wakeup; setPauseWork(false) and
            // notifyCancelled both call notifyAll on this lock to release waiters.
            while (imageWorker.pauseWork && !isCancelled()) {
                try {
                	imageWorker.pauseWorkLock.wait();
                } catch (InterruptedException e) {}
            }
        }

        // Each stage rechecks cancellation, attachment and exitTasksEarly, so abandoned work skips
        // both the cache lookup and the costlier processBitmap.
        if (imageWorker.cache != null && !isCancelled() && getAttachedImageView() != null
                && !imageWorker.exitTasksEarly) {
            bitmap = imageWorker.cache.getBitmap(dataString);
        }

        if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !imageWorker.exitTasksEarly) {
            bitmap = imageWorker.processBitmap(data);
        }

        if (bitmap != null) {
            if (VersionUtils.hasNativeBitmapDrawable()){
                drawable = new BitmapDrawable(imageWorker.resources, bitmap);
            } else {
                drawable = new StateDrawable(imageWorker.resources, bitmap);
            }

            // Stored under String.valueOf(data), the same key that loadImage uses for its lookup.
            if (imageWorker.cache != null) {
            	imageWorker.cache.put(dataString, drawable);
            }
        }

        Logger.logDebug(ImageWorker.TAG, "doInBackground - finished work");

        return drawable;
	}

	// Untyped entry point of the base task, forwards to loadBitmap
	@Override
	protected Object doInBackground(Object... params) {
		return loadBitmap((Void[]) params);
	}

    protected void deliverBitmap(BitmapDrawable drawable) {
        // A result that arrives after cancel, or after exitTasksEarly was set, is discarded rather
        // than shown.
        if (isCancelled() || imageWorker.exitTasksEarly) {
        	drawable = null;
        }

        final ImageView imageView = getAttachedImageView();
        if (drawable != null && imageView != null) {
            Logger.logDebug(ImageWorker.TAG, "onPostExecute - setting bitmap");
            imageWorker.setImageDrawableWithFade(imageView, drawable);
        }
    }

	@Override
	protected void onPostExecute(Object result) {
		deliverBitmap((BitmapDrawable) result);
	}
	
	/**
	 * Besides the base handling, wakes every task waiting on pauseWorkLock; each rechecks
	 * isCancelled, so cancelled tasks leave the pause loop.
	 */
	protected void notifyCancelled(BitmapDrawable bitmapDrawable) {
		super.onCancelled(bitmapDrawable);
		synchronized (imageWorker.pauseWorkLock) {
            imageWorker.pauseWorkLock.notifyAll();
        }
	}

	@Override
	protected void onCancelled(Object result) {
		notifyCancelled((BitmapDrawable) result);
	}
}
