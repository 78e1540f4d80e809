/*
 * Tests how ActionController loads images. It covers file paths sampled to the controller size,
 * key lookup across the showcase, alpha and catalog image folders, the memory and disk caches,
 * task reuse and cancellation on a view, and the cache commands. setUp swaps the AsyncTask
 * executor for one that runs each job inline. The background part of a load therefore finishes
 * inside loadImage, and only its main-thread delivery waits for the looper to idle.
 */
package com.drasavia.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.drasavia.showcase.APSC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ActionControllerTest {

	/**
	 * Runs each command at once on the calling thread, with no queue and no extra thread.
	 */
	private static final Executor DIRECT = new Executor() {
		@Override
		public void execute(Runnable command) {
			command.run();
		}
	};

	private FragmentActivity activity;
	private ActionController controller;
	private ImageView view;

	@Before
	public void setUp() {
		// Background jobs run at once on the test thread; their results arrive when the main
		// looper idles.
		ShadowPausedAsyncTask.overrideExecutor(DIRECT);
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		controller = new ActionController(activity, 100);
		// Fade-in is turned off, so the drawable that shownBitmap inspects can be the plain
		// BitmapDrawable of the result.
		controller.setFadeIn(false);
		view = new ImageView(activity);
	}

	private static File png(File dir, String name, int width, int height) throws IOException {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// Writes a blank ARGB bitmap of the given size as a PNG; the tests only depend on its
		// dimensions.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private Bitmap shownBitmap() {
		// Idles the main looper first, so a finished task's result has reached the view.
		shadowOf(Looper.getMainLooper()).idle();
		Drawable drawable = view.getDrawable();
		// AsyncDrawable is also a BitmapDrawable, so it is excluded explicitly: it is the
		// placeholder that is still waiting for its task.
		assertTrue(String.valueOf(drawable), drawable instanceof BitmapDrawable && !(drawable instanceof AsyncDrawable));
		return ((BitmapDrawable) drawable).getBitmap();
	}

	private void withCache() {
		controller.addImageCache(activity.getSupportFragmentManager(),
				new CatalogImageLoader(activity, "testimage"));
		// Lets any work posted while the cache was being added run before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadsAPhotoByPathSampledToTheControllerSize() throws IOException {
		File photo = png(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png", 800, 400);
		controller.loadImage(photo.getPath(), view);
		// Right after loadImage the view holds the AsyncDrawable placeholder; the bitmap arrives
		// only when the looper idles.
		assertTrue(view.getDrawable() instanceof AsyncDrawable);
		Bitmap bitmap = shownBitmap();
		// An 800 by 400 file loaded against size 100 comes back as 400 by 200, halved on each side
		// with its 2:1 shape kept.
		assertEquals(400, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());
	}

	@Test
	public void findsAKeyInShowcaseThenAlphaThenCatalogImages() throws IOException {
		// The files are named by the key's last segment, ring. Each file written later must win
		// over the earlier ones: catalog alone gives width 30, an alpha_ file then gives 20, and a
		// showcase .jpg then gives 10.
		png(APSC.catalogImageDir, "ring.png", 30, 30);
		assertEquals(30, controller.processBitmap("aa_shop_m_ring").getWidth());
		png(APSC.showcaseAlphaImageDir, "alpha_ring.png", 20, 20);
		assertEquals(20, controller.processBitmap("aa_shop_m_ring").getWidth());
		png(APSC.showcaseImageDir, "ring.jpg", 10, 10);
		assertEquals(10, controller.processBitmap("aa_shop_m_ring").getWidth());
		// A key with no file in any of the three folders gives null rather than throwing.
		assertNull(controller.processBitmap("aa_shop_m_none"));

		controller.loadImage("aa_shop_m_ring", view);
		// loadImage on a key goes through the same lookup, so the showcase file wins here too.
		assertEquals(10, shownBitmap().getWidth());
	}

	@Test
	public void showsAMemoryHitAtOnceAndCachesWhatItLoads() throws IOException {
		withCache();
		BitmapDrawable cached = new BitmapDrawable(activity.getResources(),
				Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		// The test reads and writes the cache field directly, which only works because it is in
		// the same package.
		controller.cache.put("aa_shop_m_cached", cached);
		controller.loadImage("aa_shop_m_cached", view);
		// A memory hit is applied synchronously: the very same drawable object is on the view
		// without the looper being idled.
		assertSame(cached, view.getDrawable());

		File photo = png(activity.getFilesDir(), "photo.png", 40, 40);
		controller.loadImage(photo.getPath(), new ImageView(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(controller.cache.getBitmapDrawable(photo.getPath()));
		assertNotNull("kept on disk too", controller.cache.getBitmap(photo.getPath()));
	}

	@Test
	public void cancelPotentialWorkKeepsOnlyATaskForTheSameData() {
		// This executor drops every job, so the task started below stays pending and can be
		// inspected and cancelled.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				// held: the task stays pending
			}
		});
		controller.loadImage("a", view);
		BitmapWorkerTask task = ImageWorker.getBitmapWorkerTask(view);
		assertNotNull(task);
		// With the same data as the pending task, the call returns false and leaves the task
		// running, so the second loadImage keeps that task.
		assertFalse(ImageWorker.cancelPotentialWork("a", view));
		assertFalse(task.isCancelled());
		controller.loadImage("a", view);
		assertSame("no second task for the same data", task, ImageWorker.getBitmapWorkerTask(view));

		// Different data cancels the pending task and returns true, which tells the caller to
		// start a new one.
		assertTrue(ImageWorker.cancelPotentialWork("b", view));
		assertTrue(task.isCancelled());
		// A view with no task attached also returns true.
		assertTrue(ImageWorker.cancelPotentialWork("b", new ImageView(activity)));
	}

	@Test
	public void exitTasksEarlyDropsTheResult() throws IOException {
		File photo = png(activity.getFilesDir(), "photo.png", 40, 40);
		controller.setExitTasksEarly(true);
		controller.loadImage(photo.getPath(), view);
		shadowOf(Looper.getMainLooper()).idle();
		// With exit-early set, the result is never delivered: even after idling, the view still
		// shows the placeholder.
		assertTrue(view.getDrawable() instanceof AsyncDrawable);

		controller.setExitTasksEarly(false);
		// A fresh view is used because the old one still carries the placeholder for this same
		// path, and the cancellation test shows that the same data on one view starts no new task.
		view = new ImageView(activity);
		controller.loadImage(photo.getPath(), view);
		// Once exit-early is cleared, the 40 by 40 file comes through at width 40.
		assertEquals(40, shownBitmap().getWidth());
	}

	@Test
	public void commandCodesReachTheCache() throws IOException {
		withCache();
		File photo = png(activity.getFilesDir(), "photo.png", 40, 40);
		controller.loadImage(photo.getPath(), view);
		shownBitmap();
		// The disk layer writes into a folder under the app cache directory, named after the
		// loader name passed in withCache.
		File diskDir = new File(activity.getCacheDir(), "testimage");
		assertEquals(1, diskDir.list().length);

		// clearMemoryCache empties only the memory layer: the entry is gone, but the single file
		// stays on disk.
		controller.clearMemoryCache();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.cache.getBitmapDrawable(photo.getPath()));
		assertEquals(1, diskDir.list().length);

		// clearCache also empties the disk folder.
		controller.clearCache();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, diskDir.list().length);

		// After closeCache the cache field is null, so nothing may read controller.cache
		// afterwards.
		controller.closeCache();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.cache);
	}
}
