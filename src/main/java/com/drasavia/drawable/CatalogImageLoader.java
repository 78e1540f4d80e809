/*
 * Parameter holder read by ImageCache. The disk folder is fixed at construction; the memory size
 * may be changed until the cache is built.
 */
package com.drasavia.drawable;

import android.content.Context;

import java.io.File;

/**
 * Parameters of an ImageCache: its folder under the app's cache folder and the memory it may use.
 */
public class CatalogImageLoader {
	final File diskCacheDir;
	/** Memory cache size in kilobytes. */
	int memCacheSize = 5 * 1024;

	public CatalogImageLoader(Context context, String cacheName) {
		diskCacheDir = new File(context.getCacheDir(), cacheName);
	}

	/**
	 * The memory cache takes this share of the largest heap the app may use.
	 */
	public void setMemCacheSizePercent(float percent) {
		// percent is a fraction: 0.25 with a 64 MB maximum heap gives 0.25 × 67108864 / 1024 =
		// 16384 KB.
		memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
	}
}
