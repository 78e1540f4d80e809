/*
 * Static helper that returns true when the device's API level is Honeycomb (11) or newer.
 */
package com.drasavia.drawable;

import android.os.Build;

public class VersionUtils {
	/**
	 * From Honeycomb on, bitmap memory is freed by the garbage collector, so a plain
	 * BitmapDrawable needs no recycling.
	 */
	public static boolean hasNativeBitmapDrawable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
