/*
 * Drives the AFLS activity under Robolectric and checks what a user sees and does there: items
 * laid on the background, gallery and seek-bar changes, pinch and tap gestures, the replace
 * prompt, the edit popup, snapshots and picked photos. The state involved lives in static fields
 * of APSC and AFLS, so setUp seeds two ring entries, a fixed item size and two PNG files, and
 * tearDown restores every touched field so one test cannot leak into the next. Most tests open the
 * activity through open or openFromCatalog, which run the full setup path and drain the main
 * looper before any assertion. Tests that go through the Studio catalog start a CatalogServer
 * first and stop it in finally.
 */
package com.drasavia.f.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.server.CatalogServer;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.CatalogSyncServiceTest;
import com.drasavia.showcase.DataSetLoader;
import com.drasavia.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AFLSTest {

	/**
	 * Keys of the two entries setUp puts in APSC.activeItems; assertions read them back as view
	 * tags to tell which ring an item view shows.
	 */
	private static final String RING1 = "brand_m_ring1";
	private static final String RING2 = "brand_m_ring2";
	/**
	 * Values of APSC.tryOnCount and maxEntries captured before each test so tearDown can restore
	 * them exactly; the other statics are reset to fixed values instead.
	 */
	private int tryOnCount;
	private int maxEntries;

	@Before
	public void setUp() throws Exception {
		tryOnCount = APSC.tryOnCount;
		maxEntries = APSC.maxEntries;
		// With this lastVersion and the two seeded entries, the tests expect the activity to open
		// with both rings laid out on the preset bkgd1 background; launch sets it back to null for
		// the catalog path.
		APSC.lastVersion = "brand_f_earring";
		APSC.activeItems.put(RING1, new HashMap<String, String>());
		APSC.activeItems.put(RING2, new HashMap<String, String>());
		// Every item gets the same 150 by 150 size, and the position and tap assertions below are
		// checked against views of this size.
		APSC.itemWidth = 150;
		APSC.itemHeight = 150;
		// Puts two small PNG files into showcaseAlphaImageDir before any activity opens, so image
		// loading from that folder has real files to decode.
		writePng(new File(APSC.showcaseAlphaImageDir, "alpha_ring1.png"));
		writePng(new File(APSC.showcaseAlphaImageDir, "alpha_ring2.png"));
		// ShadowMediaPlayer needs media info for each data source it is given; this provider
		// answers every source with a default MediaInfo, so any media the activity prepares does
		// not fail.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		// The fields reset here are the ones the activity or a test changes; leaving one out lets
		// its value reach later tests run in the same environment.
		APSC.activeItems.clear();
		APSC.lastVersion = null;
		APSC.shownCatalog = null;
		APSC.appNamespace = null;
		APSC.pendingSet.clear();
		APSC.hasPendingSync = false;
		APSC.showIntro = true;
		APSC.scaleValue = 1;
		APSC.itemWidth = 0;
		APSC.itemHeight = 0;
		APSC.tryOnCount = tryOnCount;
		APSC.maxEntries = maxEntries;
		APSC.isUpgraded = false;
		APSC.dampingX = 0;
		APSC.dampingY = 0;
		// AFLS keeps statics of its own, and they are restored to the values the tests assume on
		// entry.
		AFLS.slideshowRunning = false;
		AFLS.replaceMode = true;
		APSC.likedSet.clear();
		APSC.viewedSet.clear();
		APSC.fittingRoomPhoto = null;
		APSC.wishList.clear();
	}

	/**
	 * Encodes a 20 by 20 ARGB_8888 bitmap as PNG into file; the quality value is ignored for PNG,
	 * and try-with-resources closes the stream even if compress throws.
	 */
	private static void writePng(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * setup runs create, start, postCreate, resume and visible in order; idling the main looper
	 * afterwards runs posted layout and loading work before the caller asserts.
	 */
	private static AFLS open(Intent intent) {
		AFLS activity = Robolectric.buildActivity(AFLS.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static AFLS openFromCatalog() {
		// as ACM.openShowcase sends it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AFLS.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return open(intent);
	}

	/**
	 * Builds a two-pointer event centred at (160, 240) with the pointers span pixels apart on x:
	 * span 200 puts them at x 60 and 260. Pointer ids 0 and 1 stay the same across events, so a
	 * scale detector can track the pair.
	 */
	private static MotionEvent pinch(int action, float span) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			coords[i].x = 160 + (i == 0 ? -span : span) / 2;
			coords[i].y = 240;
		}
		long now = SystemClock.uptimeMillis();
		// After the coords come metaState, buttonState, xPrecision, yPrecision, deviceId,
		// edgeFlags, source and flags, all zero except the two precisions of 1.
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Sends a down and an up at the same point and time straight to the static overlayView,
	 * skipping view dispatch, so the touch handler sees a tap with no movement.
	 */
	private static void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		AFLS.overlayView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		AFLS.overlayView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Checks the latest dialog's title and the chosen button's label before clicking, so a changed
	 * dialog fails here instead of picking the wrong choice; idling afterwards runs what the click
	 * posted.
	 */
	private static void clickDialogButton(int which, String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Replace one or all items?", shadowOf(dialog).getTitle().toString());
		assertEquals(label, dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void opensFromTheCatalogWithTheEarringsOnThePresetBackground() {
		AFLS activity = openFromCatalog();
		assertEquals(2, ((Gallery) activity.findViewById(R.id.ringgallery)).getAdapter().getCount());
		FrameLayout items = activity.findViewById(R.id.rlayout_frame);
		assertEquals(2, items.getChildCount());
		assertEquals(119f, items.getChildAt(0).getX(), 0);
		assertEquals(492f, items.getChildAt(1).getX(), 0);
		// Only the second child's tag is checked; it holds RING1, and the pinch test treats this
		// child as the selected top item.
		assertEquals(RING1, items.getChildAt(1).getTag());
		assertNotNull(((ImageView) items.getChildAt(1)).getDrawable());
		assertEquals(R.drawable.bkgd1, shadowOf(AFLS.tryOnImage.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, activity.findViewById(R.id.fitseekbar1).getVisibility());
	}

	/**
	 * Starts ACM as the launcher would, after clearing lastVersion and activeItems so the seeding
	 * from setUp does not carry into the catalog flow.
	 */
	private static ACM launch() {
		APSC.lastVersion = null;
		APSC.activeItems.clear();
		ACM home = Robolectric.buildActivity(ACM.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/**
	 * Inflates each grid cell through the adapter, clicks the one whose text is Studio and returns
	 * the intent ACM started; it returns null when no cell matched, since nothing was started.
	 */
	private static Intent tapStudio(ACM home) {
		GridView grid = home.findViewById(R.id.gv_subcatalogs);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if ("Studio".equals(((TextView) cell.findViewById(R.id.text_catalog)).getText().toString())) {
				// The loop does not stop at a match; a second Studio cell would start a second
				// activity, and only the first started intent is returned.
				grid.performItemClick(cell, i, i);
			}
		}
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void studioOpenedAgainAfterBackShowsTheBackgroundAndTheStartPosition() throws Exception {
		// The Studio catalog is served by a local CatalogServer on its default port and data
		// folder; stopping it in finally keeps a failed assertion from leaving it running for
		// later tests.
		CatalogServer server = CatalogServer.start(CatalogServer.DEFAULT_PORT, new File(CatalogServer.DEFAULT_DATA));
		try {
			ACM home = launch();
			ActivityController<AFLS> first = Robolectric.buildActivity(AFLS.class, tapStudio(home)).setup();
			ShadowLooper.idleMainLooper();
			View item = ((FrameLayout) first.get().findViewById(R.id.rlayout_frame)).getChildAt(0);
			float x = item.getX();
			float y = item.getY();
			// Back and the full pause, stop and destroy path run before reopening, so the second
			// open must show what the app keeps once the first activity is gone.
			first.get().onBackPressed();
			first.pause().stop().destroy();

			FrameLayout items = open(tapStudio(home)).findViewById(R.id.rlayout_frame);
			assertNotNull(AFLS.tryOnImage.getDrawable());
			assertEquals(R.drawable.bkgd1, shadowOf(AFLS.tryOnImage.getDrawable()).getCreatedFromResId());
			assertEquals("al_studio_f_m_hoop", items.getChildAt(0).getTag());
			// Exact equality: the reopened first item must come back at the very position the
			// first open placed it.
			assertEquals(x, items.getChildAt(0).getX(), 0);
			assertEquals(y, items.getChildAt(0).getY(), 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void addedItemsKeepTheirOwnImagesUntilTheGalleryReplacesTheSelection() throws Exception {
		CatalogServer server = CatalogServer.start(CatalogServer.DEFAULT_PORT, new File(CatalogServer.DEFAULT_DATA));
		try {
			// Opens the Studio room, then the add-items screen from its menu, and picks hoop.jpg
			// and stud.jpg by file name; AAI.catalogItems is indexed with the grid position, so
			// its order must match the grid's.
			AFLS room = open(tapStudio(launch()));
			shadowOf(room).clickMenuItem(R.id.menu_additems);
			AAI aai = Robolectric.buildActivity(AAI.class, shadowOf(room).getNextStartedActivity()).setup().get();
			GridView grid = aai.findViewById(R.id.gridadditems_subcatalogs);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				String name = ((File) AAI.catalogItems.get(i)).getName();
				if (name.equals("hoop.jpg") || name.equals("stud.jpg")) {
					grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				}
			}
			assertEquals("Selected 2 items", aai.getActionBar().getTitle());
			shadowOf(aai).clickMenuItem(R.id.menu_add);
			Intent sync = shadowOf(aai).getNextStartedActivity();
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, sync.getFlags());

			// The intent AAI started is opened as a fresh AFLS; the added items must be tagged
			// hoop0 and stud1, the second must show alpha_stud.png, and hasPendingSync must be
			// cleared by then.
			AFLS restored = open(sync);
			FrameLayout items = restored.findViewById(R.id.rlayout_frame);
			assertEquals(2, items.getChildCount());
			assertEquals(30f, items.getChildAt(0).getX(), 0);
			assertFalse(APSC.hasPendingSync);
			assertEquals("hoop0", items.getChildAt(0).getTag());
			assertEquals("stud1", items.getChildAt(1).getTag());
			assertTrue(imagePath(items.getChildAt(1)).endsWith("alpha_stud.png"));

			((Gallery) restored.findViewById(R.id.ringgallery)).setSelection(1);
			ShadowLooper.idleMainLooper();
			assertEquals("al_studio_f_m_stud", items.getChildAt(1).getTag());
			assertEquals("hoop0", items.getChildAt(0).getTag());
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns the file path Robolectric recorded for a bitmap decoded from a file; it throws
	 * ClassCastException if the view is not an ImageView holding a BitmapDrawable.
	 */
	private static String imagePath(View item) {
		return shadowOf(((BitmapDrawable) ((ImageView) item).getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void scaleFromTheSeekBarAndFromPinchReachesTheItems() {
		AFLS activity = openFromCatalog();
		FrameLayout items = activity.findViewById(R.id.rlayout_frame);
		// earrings start with replaceMode false, so the seek bar scales every shown item
		activity.scaleSeekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Progress is read back rather than fixed, so the check holds whatever step one key press
		// moves; progress 110, for example, means a scale of 1.1.
		float scale = activity.scaleSeekBar.getProgress() / 100f;
		assertEquals(scale, items.getChildAt(0).getScaleX(), 0.001f);
		assertEquals(scale, items.getChildAt(1).getScaleY(), 0.001f);

		// pinch spreads from 200 to 300 to 450 px: factor 1, then 1.5, on the selected (top) item
		AFLS.overlayView.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
		AFLS.overlayView.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
		AFLS.overlayView.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 450));
		assertEquals(1.5f, items.getChildAt(1).getScaleX(), 0.001f);
		// The first child still has the seek-bar scale, so the pinch reached only the selected
		// item.
		assertEquals(scale, items.getChildAt(0).getScaleX(), 0.001f);
	}

	@Test
	public void replacePromptAllChangesEveryItemAndOneOnlyTheSelection() {
		AFLS activity = openFromCatalog();
		FrameLayout items = activity.findViewById(R.id.rlayout_frame);
		activity.findViewById(R.id.btn_lmb_play).performClick();
		// the prompt takes the window focus and gives it back, as on a device
		activity.onWindowFocusChanged(false);
		clickDialogButton(AlertDialog.BUTTON_POSITIVE, "All");
		activity.onWindowFocusChanged(true);
		// Idling one second of looper time runs delayed work too; after All both children must
		// carry RING2.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(RING2, items.getChildAt(0).getTag());
		assertEquals(RING2, items.getChildAt(1).getTag());

		activity.findViewById(R.id.btn_lmb_play).performClick();
		// The second round calls showReplaceDialog directly and answers One; afterwards the
		// children differ, RING2 then RING1, so only one item followed the later play clicks.
		activity.showReplaceDialog();
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE, "One");
		activity.findViewById(R.id.btn_lmb_play).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(RING2, items.getChildAt(0).getTag());
		assertEquals(RING1, items.getChildAt(1).getTag());
	}

	/** Opens the change menu's Edit popup, as a user does from the action bar. */
	private static PopupMenu openEditMenu(AFLS activity) {
		// clickMenuItem runs the options handler for menu_change; the Edit control is then found
		// by content description in the decor view, and get(0) throws if none was found.
		shadowOf(activity).clickMenuItem(R.id.menu_change);
		ArrayList<View> edit = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(edit, "Edit", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		edit.get(0).performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	@Test
	public void editMenuTogglesTheSeekBarsApartFromTheGalleryToggle() {
		AFLS activity = openFromCatalog();
		PopupMenu popup = openEditMenu(activity);
		PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

		// The same em_showseekbars item both shows and hides the two seek bars; hiding them leaves
		// backgroundGallery visible, and menu_change alone still shows itemGallery.
		listener.onMenuItemClick(popup.getMenu().findItem(R.id.em_showseekbars));
		assertEquals(View.VISIBLE, activity.scaleSeekBar.getVisibility());
		assertEquals(View.VISIBLE, activity.rotateSeekBar.getVisibility());
		listener.onMenuItemClick(popup.getMenu().findItem(R.id.em_showseekbars));
		assertEquals(View.GONE, activity.scaleSeekBar.getVisibility());
		assertEquals(View.VISIBLE, activity.backgroundGallery.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_change);
		assertEquals(View.VISIBLE, activity.itemGallery.getVisibility());
	}

	@Test
	public void tapsMoveTheItemUnderThemToTheTouch() {
		AFLS activity = openFromCatalog();
		View item = ((FrameLayout) activity.findViewById(R.id.rlayout_frame)).getChildAt(0);
		// Horizontal centre of the first item; both taps are aimed relative to it and stay inside
		// its 150 px width.
		float x = item.getX() + item.getWidth() / 2f;
		// the lower part of the first earring, inside the drawing area; the second tap keeps it
		tap(x + 20, 400);
		tap(x + 10, 410);
		// After the second tap the item's centre sits exactly on the touch point, (x + 10, 410),
		// not on the first tap's point.
		assertEquals(x + 10, item.getX() + item.getWidth() / 2f, 0);
		assertEquals(410, item.getY() + item.getHeight() / 2f, 0);
	}

	@Test
	public void aCopyKeepsItsImageWhenTheOriginalIsRemoved() {
		AFLS activity = openFromCatalog();
		FrameLayout items = activity.findViewById(R.id.rlayout_frame);
		// A tap at y 400 inside the first item selects it, so the copy and remove actions below
		// act on that item.
		tap(items.getChildAt(0).getX() + items.getChildAt(0).getWidth() / 2f, 400);
		PopupMenu popup = openEditMenu(activity);
		PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
		listener.onMenuItemClick(popup.getMenu().findItem(R.id.em_copypaste));
		// The copy is appended as the third child; removing the original moves it to index 1, and
		// its bitmap must not be recycled with the original's.
		ImageView copy = (ImageView) items.getChildAt(2);
		listener.onMenuItemClick(popup.getMenu().findItem(R.id.em_removeone));
		assertEquals(2, items.getChildCount());
		assertEquals(copy, items.getChildAt(1));
		assertFalse(((BitmapDrawable) copy.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void aPhotoSavedAfterTheFittingRoomReachesThePreferencesFile() throws Exception {
		AFLS activity = openFromCatalog();
		// an earlier photo marks this earring as viewed; a new start holds liked photos only in the file
		activity.saveSnapshot();
		APSC.viewedSet.clear();
		APSC.likedSet.clear();
		APSC app = (APSC) RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0).edit()
				.putStringSet(Constants.likedPhotosKey, new HashSet<String>(Arrays.asList("/sdcard/first.jpg"))).commit();
		// The fitting room is opened before the second snapshot; the preferences read through
		// CatalogSyncServiceTest.savedPreferences must then list the new savedPhotoPath.
		shadowOf(activity).clickMenuItem(R.id.menu_fittingroom);
		activity.saveSnapshot();
		assertTrue(CatalogSyncServiceTest.savedPreferences().contains(APSC.savedPhotoPath));
	}

	@Test
	public void aPickedPhotoLeavesTheDefaultBackgroundUsable() throws Exception {
		AFLS activity = openFromCatalog();
		// scaling with no photo loaded puts the default background in the photo's place
		activity.scaleSeekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Kept so the test can check, after the pick, that this bitmap was not recycled;
		// AFLS.defaultBackground holds the same bitmap.
		Bitmap background = APSC.fittingRoomPhoto;
		assertEquals(AFLS.defaultBackground.getBitmap(), background);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		writePng(photo);
		// Request code 2 with RESULT_OK and a file Uri is handled as a picked photo; afterwards
		// fittingRoomPhoto and the shown drawable must be the same new bitmap.
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertFalse(background.isRecycled());
		assertEquals(APSC.fittingRoomPhoto, ((BitmapDrawable) AFLS.tryOnImage.getDrawable()).getBitmap());
	}

	@Test
	public void aSingleTreasureIsSavedWhenTheFittingRoomPauses() {
		HashMap<String, String> treasure = new HashMap<String, String>();
		treasure.put("adt", "Snow studs");
		APSC.wishList.put("a_winter_m_snow", treasure);
		// Built without an intent and paused at once; clearing the in-memory wish list afterwards
		// proves the entry was read back from the data file the pause wrote.
		AFLS activity = Robolectric.buildActivity(AFLS.class).setup().pause().get();
		APSC.wishList.clear();
		assertTrue(DataSetLoader.readDataFile(activity, Constants.WISHLIST_FILE_NAME
				+ Constants.DATA_FILE_EXTENSION).containsKey("a_winter_m_snow"));
	}
}
