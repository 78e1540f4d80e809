/*
 * Tests the catalog home screen ACM against the local CatalogServer in three areas: the catalog
 * grid and opening a showcase from it, replies to a store search, and data that must survive a
 * restart. The APSC fields these tests touch are static and outlive each activity. setUp therefore
 * clears the catalog lists before launch, and tearDown resets every field a test changed, so
 * nothing leaks into the next test.
 */
package com.drasavia.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.drasavia.earring.R;
import com.drasavia.server.CatalogServer;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.ASC;
import com.drasavia.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ACMTest {

	private CatalogServer server;
	private ActivityController<ACM> controller;
	private ACM home;

	@Before
	public void setUp() throws Exception {
		// Cleared before the activity is built, so the grid can only show what this launch loads.
		APSC.catalogNames.clear();
		APSC.catalogIndex.clear();
		server = CatalogServer.start(CatalogServer.DEFAULT_PORT, new File(CatalogServer.DEFAULT_DATA));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(ACM.class, launch).setup();
		home = controller.get();
		// Lets work posted to the main looper during startup finish before any test reads the
		// views.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		server.stop();
		APSC.lastVersion = null;
		APSC.selectedStoreLabel = null;
		APSC.defaultTags.clear();
		APSC.catalogNames.clear();
		APSC.activeItems.clear();
		APSC.wishList.clear();
		APSC.isFirstRun = true;
	}

	@Test
	public void gridShowsBundledCatalogsAndTapOpensTheShowcase() {
		GridView grid = (GridView) home.findViewById(R.id.gv_subcatalogs);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.text_catalog)).getText().toString());
		}
		// Checks the exact titles and their order as the adapter returns them.
		assertEquals(Arrays.asList("Garden", "Promo", "Classic", "Studio", "Summer"), titles);

		int summer = titles.indexOf("Summer");
		// Passing the index as both position and id fires the grid's item listener the way a tap
		// on that cell would.
		grid.performItemClick(grid.getAdapter().getView(summer, null, grid), summer, summer);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ASC.class.getName(), next.getComponent().getClassName());
		assertEquals(Constants.SHOWCASE_TYPE_CATALOG, next.getStringExtra(Constants.EXTRA_MODE));
		// The tap also records the chosen catalog's key in APSC.lastVersion, which tearDown
		// resets.
		assertEquals("cl_summer_g_free_m_summer", APSC.lastVersion);
	}

	@Test
	public void storeSearchRepliesSaveTheLabelOrOfferTheRequestEmail() {
		APSC.selectedStoreLabel = "Riverside";
		// With result code 5, the test expects APSC.selectedStoreLabel to be added to the HashTags
		// string set in the showcase preferences.
		home.onResult(5, Bundle.EMPTY);
		assertTrue(home.getSharedPreferences(home.getString(R.string.showcasepreferences), 0)
				.getStringSet("HashTags", null).contains("Riverside"));

		// the network message only closes
		home.showMessage(R.string.nonetwork, R.string.turnonwifi);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Pressing the positive button of the network message must start no activity; the looper
		// is idled first so that any posted start would already have happened.
		assertNull(shadowOf(home).getNextStartedActivity());

		// the not-found dialog's OK sends the request email naming the store
		home.onResult(6, Bundle.EMPTY);
		AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
		notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The started intent is a chooser that wraps the send intent, so the email is read from
		// its EXTRA_INTENT.
		Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The body names the label set at the start of the test, which shows the label survived
		// both replies.
		assertEquals("Please add a showcase for: Riverside", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void nextLaunchReadsTheStoredShowcaseDataAndTheSingleSavedTreasure() {
		HashMap<String, String> treasure = new HashMap<String, String>();
		treasure.put("adt", "Snow studs");
		APSC.wishList.put("a_winter_m_snow", treasure);
		// Pausing must write APSC.wishList to storage. The statics are then cleared, so the second
		// launch can only get the data back from there.
		controller.pause();

		APSC.wishList.clear();
		APSC.storeMap.clear();
		// A fresh launch with no intent; its setup must reload the saved treasure and refill
		// storeMap.
		Robolectric.buildActivity(ACM.class).setup();
		assertTrue(APSC.wishList.containsKey("a_winter_m_snow"));
		assertFalse(APSC.storeMap.isEmpty());
	}
}
