/*
 * Extends ImageWorker with processBitmap, which turns a path or item key into a bitmap scaled to
 * the size given at construction. It also adds fetchImage, which saves a remote image into the
 * showcase image folder, the first place processBitmap looks for a key. Folders come from APSC and
 * file names from PathUtils.
 */
package com.drasavia.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drasavia.showcase.APSC;
import com.drasavia.showcase.PathUtils;
import com.drasavia.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads photos and item images for the screens, sampled down to the size the controller is made
 * for, and downloads item images for the sync service.
 */
public class ActionController extends ImageWorker {
	private static final String TAG = "ActionController";

	/**
	 * Target size passed to decodeSampledBitmap; the one-size constructor uses the same value for
	 * both sides.
	 */
	protected int imageWidth;
	protected int imageHeight;

	public ActionController(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ActionController(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/**
	 * An existing file path is decoded; an item key is looked for in the showcase images, then
	 * the alpha images, then the catalog images. Null when no file is found.
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		String path = String.valueOf(data);
		File file = new File(path);
		// Data that is not an existing file is taken as a key; String.valueOf turns null data into
		// the text "null".
		if (!file.isFile()) {
			file = imageFile(APSC.showcaseImageDir, PathUtils.buildJpgName(path));
		}
		if (file == null) {
			file = imageFile(APSC.showcaseAlphaImageDir, PathUtils.buildAlphaImageName(path));
		}
		if (file == null) {
			file = imageFile(APSC.catalogImageDir, PathUtils.buildPngName(path));
		}
		if (file == null) {
			return null;
		}
		return decodeSampledBitmap(file.getPath(), imageWidth, imageHeight);
	}

	private static File imageFile(File dir, String name) {
		// A null name from PathUtils skips this folder, so the next one is tried.
		if (name == null) return null;
		File file = new File(dir, name);
		return file.isFile() ? file : null;
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the image larger than
	 * width x height.
	 */
	static Bitmap decodeSampledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		int sampleSize = 1;
		// Example: a 2000x1500 image for a 300x300 target gives halves 1000 and 750. At 1,
		// 1000>300 and 750>300, so 2; at 2, 500>300 and 375>300, so 4; at 4, 250 fails. The sample
		// size is 4, for about 500x375.
		while (halfWidth / sampleSize > width && halfHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Downloads url into the showcase images under the key's name, unless a readable file is
	 * there already. Runs on the caller's thread.
	 */
	public void fetchImage(String key, String url) {
		File file = new File(APSC.showcaseImageDir, PathUtils.buildJpgName(key));
		// A readable file counts as already downloaded, so an existing image is never fetched
		// again.
		if (file.canRead()) return;
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		boolean failed = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			in = new BufferedInputStream(connection.getInputStream(), 8192);
			out = new BufferedOutputStream(new FileOutputStream(file), 8192);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Logger.logError(TAG, "fetchImage - " + url, e);
			failed = true;
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) {
				// A failed close also marks the download failed, because the written file may then
				// be incomplete.
				failed = true;
			}
			if (connection != null) connection.disconnect();
		}
		// A partial file would be taken as downloaded next time.
		if (failed) file.delete();
	}
}
