package com.drasavia.f.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AFLSTest {

	private static final String RING1 = "brand_m_ring1";
	private static final String RING2 = "brand_m_ring2";
	private int tryOnCount;
	private int maxEntries;

	@Before
	public void setUp() throws Exception {
		tryOnCount = APSC.tryOnCount;
		maxEntries = APSC.maxEntries;
		APSC.lastVersion = "brand_f_earring";
		APSC.activeItems.put(RING1, new HashMap<String, String>());
		APSC.activeItems.put(RING2, new HashMap<String, String>());
		APSC.itemWidth = 150;
		APSC.itemHeight = 150;
		writePng(new File(APSC.showcaseAlphaImageDir, "alpha_ring1.png"));
		writePng(new File(APSC.showcaseAlphaImageDir, "alpha_ring2.png"));
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		APSC.activeItems.clear();
		APSC.lastVersion = null;
		APSC.cachedUserEmail = null;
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
		AFLS.slideshowRunning = false;
		AFLS.replaceMode = true;
	}

	private static void writePng(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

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

	private static MotionEvent pinch(int action, float span) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			coords[i].x = 160 + (i == 0 ? -span : span) / 2;
			coords[i].y = 240;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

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
		assertEquals(RING1, items.getChildAt(1).getTag());
		assertNotNull(((ImageView) items.getChildAt(1)).getDrawable());
		assertEquals(R.drawable.bkgd1, shadowOf(AFLS.tryOnImage.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, activity.findViewById(R.id.fitseekbar1).getVisibility());
	}

	@Test
	public void addItemsGridHandsThePickedFileBackToTheFittingRoom() throws Exception {
		APSC.appNamespace = "brand";
		File file = new File(APSC.showcaseImageDir, "brand_m_ring3.png");
		writePng(file);
		AAI aai = Robolectric.buildActivity(AAI.class, new Intent(RuntimeEnvironment.getApplication(), AAI.class))
				.setup().get();
		GridView grid = aai.findViewById(R.id.gridadditems_subcatalogs);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("Selected 1 items", aai.getActionBar().getTitle());

		shadowOf(aai).clickMenuItem(R.id.menu_add);
		Intent sync = shadowOf(aai).getNextStartedActivity();
		assertEquals(AFLS.class.getName(), sync.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, sync.getFlags());
		assertEquals(Arrays.asList(file.getAbsolutePath()), APSC.pendingSet);

		FrameLayout items = open(sync).findViewById(R.id.rlayout_frame);
		assertEquals(1, items.getChildCount());
		assertEquals(30f, items.getChildAt(0).getX(), 0);
		assertFalse(APSC.hasPendingSync);
	}

	@Test
	public void scaleFromTheSeekBarAndFromPinchReachesTheItems() {
		AFLS activity = openFromCatalog();
		FrameLayout items = activity.findViewById(R.id.rlayout_frame);
		// earrings start with replaceMode false, so the seek bar scales every shown item
		activity.scaleSeekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		float scale = activity.scaleSeekBar.getProgress() / 100f;
		assertEquals(scale, items.getChildAt(0).getScaleX(), 0.001f);
		assertEquals(scale, items.getChildAt(1).getScaleY(), 0.001f);

		// pinch spreads from 200 to 300 to 450 px: factor 1, then 1.5, on the selected (top) item
		AFLS.overlayView.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
		AFLS.overlayView.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 300));
		AFLS.overlayView.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 450));
		assertEquals(1.5f, items.getChildAt(1).getScaleX(), 0.001f);
		assertEquals(scale, items.getChildAt(0).getScaleX(), 0.001f);
	}

	@Test
	public void replacePromptAllChangesEveryItemAndOneOnlyTheSelection() {
		AFLS activity = openFromCatalog();
		FrameLayout items = activity.findViewById(R.id.rlayout_frame);
		activity.findViewById(R.id.btn_lmb_play).performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE, "All");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(RING2, items.getChildAt(0).getTag());
		assertEquals(RING2, items.getChildAt(1).getTag());

		activity.findViewById(R.id.btn_lmb_play).performClick();
		activity.showReplaceDialog();
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE, "One");
		activity.findViewById(R.id.btn_lmb_play).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(RING2, items.getChildAt(0).getTag());
		assertEquals(RING1, items.getChildAt(1).getTag());
	}

	@Test
	public void editMenuTogglesTheSeekBarsApartFromTheGalleryToggle() {
		AFLS activity = openFromCatalog();
		shadowOf(activity).clickMenuItem(R.id.menu_change);
		ArrayList<View> edit = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(edit, "Edit", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		edit.get(0).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

		listener.onMenuItemClick(popup.getMenu().findItem(R.id.em_showseekbars));
		assertEquals(View.VISIBLE, activity.scaleSeekBar.getVisibility());
		assertEquals(View.VISIBLE, activity.rotateSeekBar.getVisibility());
		listener.onMenuItemClick(popup.getMenu().findItem(R.id.em_showseekbars));
		assertEquals(View.GONE, activity.scaleSeekBar.getVisibility());
		assertEquals(View.VISIBLE, activity.backgroundGallery.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_change);
		assertEquals(View.VISIBLE, activity.itemGallery.getVisibility());
	}
}
