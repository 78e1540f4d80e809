/*
 * Two levels: an LruCache of drawables weighed in kilobytes, and a folder of PNG files named by a
 * hash of the key. getInstance finds or creates one instance per FragmentManager through a tagged
 * RetainFragment. init turns the folder on, put writes to both levels, getBitmap reads only the
 * folder, and closeDiskCache turns the folder off. The disk methods synchronize on the instance.
 */
package com.drasavia.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.drasavia.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Memory cache of drawables and disk cache of bitmaps for an ImageWorker. The instance lives in a
 * retained fragment, so the memory cache survives the activity being recreated. The disk cache
 * is used between init and closeDiskCache.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private final CatalogImageLoader cacheParams;
	private final LruCache<String, BitmapDrawable> memoryCache;
	private File diskCacheDir;

	private ImageCache(CatalogImageLoader cacheParams) {
		this.cacheParams = cacheParams;
		// The maximum is cacheParams.memCacheSize in kilobytes, the same unit sizeOf returns.
		memoryCache = new LruCache<String, BitmapDrawable>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Each entry weighs at least 1, so even a tiny bitmap counts toward the limit; a
				// 100x100 ARGB_8888 bitmap weighs 40000 / 1024 = 39.
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}
		};
	}

	public static ImageCache getInstance(FragmentManager fm, CatalogImageLoader cacheParams) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			// commitAllowingStateLoss lets the fragment be added even after the activity has saved
			// its state.
			fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		// A retained fragment found again keeps its cache, so cacheParams passed on later calls
		// are ignored.
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(cacheParams);
		}
		return fragment.cache;
	}

	/** Opens the disk cache. Runs off the UI thread. */
	public synchronized void init() {
		cacheParams.diskCacheDir.mkdirs();
		diskCacheDir = cacheParams.diskCacheDir;
	}

	public BitmapDrawable getBitmapDrawable(String key) {
		return memoryCache.get(key);
	}

	/** From the disk cache; null when it is not open or holds no such entry. */
	public synchronized Bitmap getBitmap(String key) {
		// Before init or after closeDiskCache, the disk level is off and every lookup misses.
		if (diskCacheDir == null) return null;
		File file = new File(diskCacheDir, fileName(key));
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void put(String key, BitmapDrawable drawable) {
		memoryCache.put(key, drawable);
		synchronized (this) {
			if (diskCacheDir == null) return;
			File file = new File(diskCacheDir, fileName(key));
			// An existing file is kept, so a second put for the same key does not rewrite the PNG.
			if (file.exists()) return;
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				Logger.logError(TAG, "put - " + e, e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {}
				}
			}
		}
	}

	public synchronized void clearDiskCache() {
		// Uses the configured folder rather than diskCacheDir, so it also empties the folder while
		// the disk cache is closed.
		File[] files = cacheParams.diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** put writes each entry whole, so nothing is left to write. */
	public void flushDiskCache() {
	}

	public synchronized void closeDiskCache() {
		diskCacheDir = null;
	}

	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	private static String fileName(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two hex digits: 0x0A gives 0x10A, then "10a", then "0a" once
				// the leading 1 is dropped.
				name.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback name is the key's hashCode in decimal.
			return String.valueOf(key.hashCode());
		} catch (IOException e) {
			return String.valueOf(key.hashCode());
		}
	}

	/** Keeps the cache across configuration changes. */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
