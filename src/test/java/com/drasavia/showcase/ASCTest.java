/*
 * Exercises ASC in the two modes chosen through Constants.EXTRA_MODE, catalog and wish list, plus
 * the ASCI page a grid tap opens. Catalog data comes from CatalogLoader.loadShowcase followed by
 * DataSetLoader.switchDataSet, while wish-list data is put straight into APSC.wishList,
 * activeItems and triedSet. tearDown clears every APSC collection and field these flows fill,
 * since they are static and outlive the activity.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasavia.catalog.CatalogLoader;
import com.drasavia.earring.R;
import com.drasavia.util.Constants;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ASCTest {

	@After
	public void tearDown() {
		APSC.activeItems.clear();
		APSC.wishList.clear();
		APSC.triedSet.clear();
		APSC.styleCache.clear();
		APSC.currentStyle = null;
		APSC.lastVersion = null;
		APSC.catalogNames.clear();
		APSC.imageMap.clear();
		APSC.storeMap.clear();
	}

	/** The intent ACM sends: openShowcase (catalog) and menu_treasurebox (wish list). */
	private static ASC open(String mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ASC.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Constants.EXTRA_MODE, mode);
		return Robolectric.buildActivity(ASC.class, intent).setup().get();
	}

	/**
	 * Inflates the cell at position through the adapter with no view to reuse, and returns its
	 * text_showcase text.
	 */
	private static String cellText(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid)
				.findViewById(R.id.text_showcase)).getText().toString();
	}

	@Test
	public void catalogGridListsTheShowcaseAndATapShowsTheItem() {
		CatalogLoader.loadShowcase(RuntimeEnvironment.getApplication());
		assertTrue(DataSetLoader.switchDataSet(RuntimeEnvironment.getApplication(), "cl_summer_g_free_m_summer"));
		ASC showcase = open(Constants.SHOWCASE_TYPE_CATALOG);
		GridView grid = (GridView) showcase.findViewById(R.id.showcase_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Grid positions follow ASC.showcaseItems, so the shell entry's index is looked up rather
		// than assumed.
		int shell = ASC.showcaseItems.indexOf("sca_summer_m_shell");
		assertEquals("Shell drops", cellText(grid, shell));

		grid.performItemClick(null, shell, shell);
		Intent next = shadowOf(showcase).getNextStartedActivity();
		assertEquals(ASCI.class.getName(), next.getComponent().getClassName());
		assertEquals("Shell drops by Acme", next.getStringExtra("fm"));

		// Running background tasks inline makes ASCI's loading finish during setup; idling the
		// main looper then delivers its results before the title, price and image are read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ASCI item = Robolectric.buildActivity(ASCI.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Shell drops", ((TextView) item.findViewById(R.id.tv_itemtitle)).getText().toString());
		assertEquals("$25.00", ((TextView) item.findViewById(R.id.tv_itemprice)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) item.findViewById(R.id.iv_itemimage)).getDrawable()).getBitmap());
	}

	@Test
	public void wishListGridListsTreasuresThenTriedItemsAndOpensTheSavedEntry() {
		HashMap<String, String> saved = new HashMap<String, String>();
		saved.put("adt", "Saved shells");
		// The same key sits in the wish list and in activeItems with different adt texts; cell 0
		// showing Saved shells means the saved wish-list copy wins, and the tried item adds the
		// second cell.
		APSC.wishList.put("sca_summer_m_shell", saved);
		HashMap<String, String> live = new HashMap<String, String>();
		live.put("adt", "Shell drops");
		APSC.activeItems.put("sca_summer_m_shell", live);
		APSC.triedSet.add("sca_classic_m_gold");
		ASC showcase = open(Constants.SHOWCASE_TYPE_WISHLIST);
		GridView grid = (GridView) showcase.findViewById(R.id.showcase_grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Saved shells", cellText(grid, 0));

		grid.performItemClick(null, 0, 0);
		assertEquals(ASCI.class.getName(), shadowOf(showcase).getNextStartedActivity().getComponent().getClassName());
		// The tap must set currentStyle and copy the saved entry into styleCache before ASCI
		// starts.
		assertEquals("sca_summer_m_shell", APSC.currentStyle);
		assertEquals("Saved shells", APSC.styleCache.get("adt"));

		// sharing the app sends its message as the text
		assertTrue(shadowOf(showcase).clickMenuItem(R.id.menu_shareapp));
		// The started intent is a chooser wrapping the share intent, so the inner intent is read
		// from EXTRA_INTENT.
		Intent share = shadowOf(showcase).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(APSC.shareAppIntro + PathUtils.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutATypeTheGridFinishesQuietly() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ASC.class);
		// Only create runs: with no EXTRA_MODE the activity must call finish during onCreate,
		// which isFinishing then reports.
		ASC showcase = Robolectric.buildActivity(ASC.class, intent).create().get();
		assertTrue(showcase.isFinishing());
	}
}
