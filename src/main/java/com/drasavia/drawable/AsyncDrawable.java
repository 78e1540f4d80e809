/*
 * Placeholder drawable that shows a bitmap and holds a weak link to the BitmapWorkerTask filling
 * its view, so getTask returns null once that task has been collected.
 */
package com.drasavia.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
    private final WeakReference bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getTask() {
        return (BitmapWorkerTask) bitmapWorkerTaskReference.get();
    }
}
