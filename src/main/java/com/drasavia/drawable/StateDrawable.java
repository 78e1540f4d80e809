/*
 * Keeps one shown flag under the instance lock. True marks the drawable shown; false recycles the
 * bitmap only if it was shown, then clears the flag, so a second false does nothing.
 */
package com.drasavia.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that view.VR tells when it is shown and when it is replaced; once replaced
 * after being shown, it recycles its bitmap.
 */
public class StateDrawable extends BitmapDrawable {
	private boolean shown = false;

	public StateDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public synchronized void setRecycleMode(boolean shown) {
		if (shown) {
			this.shown = true;
		} else if (this.shown) {
			this.shown = false;
			Bitmap bitmap = getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
