/*
 * Drives the AST screen under Robolectric through its main flows. These are opening a shared image
 * or page, the camera and web-capture buttons, blocked-site checks and coupon posts, deleting a
 * photo in the fitting room, moving and trashing a placed item, and a square crop. Helpers build
 * the input: openWithSharedImage writes a PNG and launches with a SEND intent, touch and stroke
 * replay one- and two-finger gestures, and placeItem cuts out and places the shared item. AST and
 * APSC keep their state in statics, so tearDown resets each one the tests change.
 */
package com.drasavia.drawing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.drasavia.earring.R;
import com.drasavia.server.CatalogServer;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.CatalogSyncServiceTest;
import com.drasavia.showcase.FittingRoomActivity;
import com.drasavia.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ASTTest {

	@After
	public void tearDown() {
		// mode is static and several tests assert exact values of it, so it must start at 0 every
		// time.
		AST.mode = 0;
		AST.isTryOnReady = false;
		AST.currentRotation = 0.0F;
		// The chained assignment sets all four bitmaps to null.
		APSC.foregroundPhoto = APSC.backgroundPhoto = APSC.scaledForegroundPhoto = APSC.previewBitmap = null;
		APSC.previewScale = APSC.backgroundScale = 1.0F;
		APSC.isLoggedIn = APSC.isPremium = APSC.isRotating = false;
		APSC.cropRect.setEmpty();
		APSC.optionMap.clear();
		// A new empty set, so saved-photo paths from one test never reach the next.
		APSC.likedSet = new HashSet<String>();
	}

	/** AST opened as a gallery's share sends a picture: SEND image/* with EXTRA_STREAM. */
	private static AST openWithSharedImage() throws IOException {
		// The file is written to the app cache directory, and the activity reads it through a file
		// Uri.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "item.png");
		Bitmap item = Bitmap.createBitmap(160, 235, Bitmap.Config.ARGB_8888);
		// Filled with solid blue, so every pixel of the picture has opaque content.
		item.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			item.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		return Robolectric.buildActivity(AST.class, share).setup().get();
	}

	/** Cuts the shared item out with one finger stroke and places it with OK-clean. */
	private static void placeItem(AST activity) {
		// A single diagonal stroke from (100,150) to (200,300) on itemView is the cut-out input
		// before OK-clean is pressed.
		stroke(activity.itemView, 100, 150, 200, 300);
		activity.findViewById(R.id.btn_okclean).performClick();
		// Idled so that work posted by the OK-clean button finishes before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float... xy) {
		MotionEvent event;
		// Two coordinates give a plain single-pointer event; four give a two-pointer event with
		// pointer ids 0 and 1.
		if (xy.length == 2) {
			event = MotionEvent.obtain(0, 0, action, xy[0], xy[1], 0);
		} else {
			MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			for (int p = 0; p < 2; p++) {
				ids[p].id = p;
				at[p].x = xy[2 * p];
				at[p].y = xy[2 * p + 1];
			}
			// The long obtain form is needed to pass two pointers; the trailing values set meta
			// state, buttons, device, edge flags, source and flags to 0 and both precisions to 1.
			event = MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		}
		// dispatchTouchEvent sends the event through the view's own touch handling, and recycle
		// then returns the event to its pool.
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void stroke(View view, float fromX, float fromY, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		// A move to the midpoint comes before the move to the end, so the handlers see motion in
		// two steps rather than a jump from down to up.
		touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void sharedImageOpensAsTheItemToCutOut() throws IOException {
		AST activity = openWithSharedImage();

		// The test expects mode 7 and the premium flag after opening with an image.
		assertEquals(7, AST.mode);
		assertTrue(APSC.isPremium);
		// The scaled photo's width is the screen's short side and its height the long side.
		assertEquals(APSC.screenShortSide, APSC.scaledForegroundPhoto.getWidth());
		assertEquals(APSC.screenLongSide, APSC.scaledForegroundPhoto.getHeight());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flayout_itemframe).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flayout_itemtouchframe).getVisibility());
		ViewGroup mask = (ViewGroup) activity.findViewById(R.id.flayout_itemtouchframe);
		assertTrue(mask.getChildAt(0) instanceof DrawingView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_okclean).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cleanwidth).getVisibility());
		// The cut-out controls are visible, while the front/back button stays gone.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_frontback).getVisibility());
	}

	@Test
	public void cameraAndWebCaptureButtonsReachTheirJobs() throws Exception {
		// The device's media store, which turns the camera's file Uri of a target-19 app into a
		// content Uri when the camera is started.
		ContentProviderController.of(new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// Every call returns this content Uri under EXTRA_STREAM, whatever the method.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
				return out;
			}
			public boolean onCreate() { return true; }
			// The remaining provider operations are not exercised and return empty values.
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
		}).create(MediaStore.AUTHORITY);
		AST activity = Robolectric.buildActivity(AST.class).setup().get();

		activity.findViewById(R.id.btn_bcameraphoto).performClick();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The first camera button must use request code 1 and a file name starting
		// userimg_userbkgdimg; the second expects code 3 and userimg_userfkgdimg.
		assertEquals(1, camera.requestCode);
		assertTrue(new File(APSC.cameraPhotoPath).getName().startsWith("userimg_userbkgdimg"));
		activity.findViewById(R.id.btn_fcameraphoto).performClick();
		camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, camera.requestCode);
		assertTrue(new File(APSC.cameraPhotoPath).getName().startsWith("userimg_userfkgdimg"));

		// No path after the host: the site check fails at once and counts the site as allowed.
		AST.urlEditText.setText("http://127.0.0.1");
		activity.findViewById(R.id.btn_go).performClick();
		// get blocks until the background site check has finished, and idling then delivers its
		// result on the main thread.
		activity.siteCheckTask.get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_capturewimage).performClick();
		// Capturing the page is expected to give mode 7 and a foreground photo as tall as the
		// screen's long side, with the web frame hidden and the item frame shown.
		assertEquals(7, AST.mode);
		assertEquals(APSC.screenLongSide, APSC.foregroundPhoto.getHeight());
		assertEquals(View.GONE, activity.findViewById(R.id.flayout_itemwebframe).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.flayout_itemframe).getVisibility());
	}

	@Test
	public void sharedPageLoadsOnceAndTypedAddressKeepsItsCase() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Look at this http://127.0.0.1/Ring");
		ActivityController<AST> controller = Robolectric.buildActivity(AST.class, share).setup();
		AST activity = controller.get();
		activity.siteCheckTask.get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_capturewimage).performClick();
		assertEquals(7, AST.mode);
		// coming back to the screen keeps the captured page for cutting out
		controller.pause().resume();
		assertEquals(7, AST.mode);

		AST.urlEditText.setText("127.0.0.1/Shop?Q=Ring");
		activity.findViewById(R.id.btn_go).performClick();
		activity.siteCheckTask.get();
		assertEquals("http://127.0.0.1/Shop?Q=Ring", shadowOf(AST.webView).getLastLoadedUrl());
	}

	@Test
	public void photoDeletedInTheFittingRoomOpenedHereLeavesTheSavedList() throws Exception {
		APSC app = (APSC) RuntimeEnvironment.getApplication();
		HashSet<String> saved = new HashSet<String>();
		// Writes two 8 by 8 JPEGs named drasaViaName plus _1 and _2 into picturesDir and collects
		// their absolute paths.
		for (int i = 1; i <= 2; i++) {
			File photo = new File(APSC.picturesDir, APSC.drasaViaName + "_" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			saved.add(photo.getAbsolutePath());
		}
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0).edit()
				.putStringSet(Constants.likedPhotosKey, saved).commit();
		// Emptied so that the liked photos can only come from the preferences written above.
		APSC.likedSet = new HashSet<String>();
		AST activity = Robolectric.buildActivity(AST.class).setup().get();
		// The menu item only records a start intent; Robolectric does not launch the next activity
		// by itself, so the test builds FittingRoomActivity from that intent.
		shadowOf(activity).clickMenuItem(R.id.menu_fittingroom);
		FittingRoomActivity room = Robolectric.buildActivity(FittingRoomActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(room).clickMenuItem(R.id.menu_delete);
		// Removing every path that is still liked leaves exactly one: the deleted photo, which
		// must also be gone from disk.
		saved.removeAll(APSC.likedSet);
		assertEquals(1, saved.size());
		assertFalse(new File(saved.iterator().next()).exists());
		// the delete reaches the preferences file that the next start reads
		assertFalse(CatalogSyncServiceTest.savedPreferences().contains(saved.iterator().next()));
	}

	@Test
	public void blockedSiteIsCheckedAndCouponUpdateIsPosted() throws Exception {
		// Binds to the loopback address with port 0, so the system picks a free port, read back
		// later through getAddress.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/notry.txt", exchange -> {
			exchange.getResponseHeaders().set("Last-Modified", "Sat, 01 Aug 2026 00:00:00 GMT");
			// A length of -1 sends no body, so only the status and headers reach the client.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		site.start();
		// The catalog server must also be running, for the coupon post checked at the end.
		CatalogServer server = CatalogServer.start(CatalogServer.DEFAULT_PORT, new File(CatalogServer.DEFAULT_DATA));
		try {
			AST activity = Robolectric.buildActivity(AST.class).setup().get();
			// Host and port come from the local server; the address is typed without a scheme.
			AST.urlEditText.setText("127.0.0.1:" + site.getAddress().getPort() + "/shop");
			activity.findViewById(R.id.btn_go).performClick();
			activity.siteCheckTask.get();
			shadowOf(Looper.getMainLooper()).idle();
			// Only the start of the message is checked.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
					.startsWith("This website does not allow"));
			// After a block, the web view stays INVISIBLE and the address entry frame is shown
			// again.
			assertEquals(View.INVISIBLE, AST.webView.getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_enterurlframe).getVisibility());
			// a shared text with words before the link is checked at the link
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
					"Look at http://127.0.0.1:" + site.getAddress().getPort() + "/shop");
			AST shared = Robolectric.buildActivity(AST.class, share).setup().get();
			shared.siteCheckTask.get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, shared.findViewById(R.id.layout_enterurlframe).getVisibility());

			// When logged in with a tag option set, a launch with a plain empty intent must post
			// an update that carries distinctId and that tag.
			APSC.isLoggedIn = true;
			APSC.optionMap.put("tag", "ring");
			AST coupon = Robolectric.buildActivity(AST.class, new Intent()).setup().get();
			// get waits for the background update, so the server already holds the post when it is
			// checked.
			coupon.updateTask.get();
			assertTrue(server.getPosts().contains("update?uid=" + APSC.distinctId + "&tag=ring"));
		} finally {
			server.stop();
			site.stop(0);
		}
	}

	@Test
	public void placedItemTakesPinchRotationAndTrashDrop() throws IOException {
		AST activity = openWithSharedImage();
		placeItem(activity);
		// The test expects mode 9 once the item is placed.
		assertEquals(9, AST.mode);
		View item = AST.currentImageView;
		View surface = ((ViewGroup) activity.findViewById(R.id.flayout_touchframe)).getChildAt(0);

		// The two fingers start 200 apart at x 60 and 260, spread to 250 and then 300 apart, and
		// the test expects the item's scale to end at 1.2.
		touch(surface, MotionEvent.ACTION_DOWN, 60, 200);
		// POINTER_DOWN with pointer index 1 shifted into the action announces the second finger.
		touch(surface, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200);
		touch(surface, MotionEvent.ACTION_MOVE, 35, 200, 285, 200);
		touch(surface, MotionEvent.ACTION_MOVE, 10, 200, 310, 200);
		touch(surface, MotionEvent.ACTION_UP, 10, 200);
		assertEquals(1.2F, item.getScaleX(), 0.01F);
		SeekBar rotate = (SeekBar) activity.findViewById(R.id.seekbar_rotate);
		// The seek bar listener is called directly with progress 90 and fromUser true; the item's
		// rotation must become 90 degrees.
		shadowOf(rotate).getOnSeekBarChangeListener().onProgressChanged(rotate, 90, true);
		assertEquals(90F, item.getRotation(), 0F);

		// Touching the item makes it the one the trash may take; the drop line is the trash's edge.
		touch(item, MotionEvent.ACTION_DOWN, 5, 5);
		int trashRight = activity.findViewById(R.id.iv_trash).getRight();
		// The trash must have a right edge beyond x 8, so that half of that edge is still a point
		// inside it.
		assertTrue(trashRight > 8);
		// A drag that ends at x 100 keeps the item, while one that ends at trashRight / 2 removes
		// it from topFrame.
		stroke(surface, 200, 200, 100, 200);
		assertEquals(1, AST.topFrame.getChildCount());
		stroke(surface, 200, 200, trashRight / 2, 200);
		assertEquals(0, AST.topFrame.getChildCount());
	}

	@Test
	public void cropSquareCutsTheSavedPicture() throws IOException {
		AST activity = openWithSharedImage();
		placeItem(activity);
		// The gallery pick result is fed back by hand, using the shared image's own Uri as the
		// chosen background.
		activity.findViewById(R.id.btn_bgalleryphoto).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		Uri background = activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(background));
		assertNotNull(APSC.backgroundPhoto);

		activity.findViewById(R.id.btn_crop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The stroke from (50,60) to (150,120) spans 100 wide and 60 tall, and the saved picture
		// is expected to be a 100 by 100 square.
		stroke(activity.overlayView, 50, 60, 150, 120);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_confirmcrop).getVisibility());
		// The share button must save the cropped picture to APSC.savedPhotoPath and start a
		// chooser.
		activity.findViewById(R.id.btn_share2).performClick();
		BitmapFactory.Options size = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image size without decoding any pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(APSC.savedPhotoPath, size);
		assertEquals(100, size.outWidth);
		assertEquals(100, size.outHeight);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
