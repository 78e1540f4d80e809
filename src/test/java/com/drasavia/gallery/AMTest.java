/*
 * Checks the screen ACM starts from menu_storelocator: it must be requested with code 5, list two
 * stores, show one marker for the viewed marker path, and on a store tap start CatalogSyncService
 * with a hashtag search, record the store label and finish. tearDown puts back the APSC statics
 * this flow changes.
 */
package com.drasavia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.CatalogSyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AMTest {

	/**
	 * Captured when the test instance is created, which JUnit does for each test method, so
	 * tearDown restores the count as it stood before this test.
	 */
	private final int launchCount = APSC.launchCount;

	@After
	public void tearDown() {
		APSC.launchCount = launchCount;
		APSC.isFirstRun = true;
		APSC.selectedStoreLabel = null;
		APSC.lastUrl = null;
		APSC.viewedSet.clear();
	}

	@Test
	public void listsTheStoresAndTapSearchesTheStoreName() {
		ACM home = Robolectric.buildActivity(ACM.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_storelocator);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(5, request.requestCode);
		// A viewed path under /markers/ is added before AM is built, and the marker gallery is
		// then expected to hold exactly that one entry.
		APSC.viewedSet.add("/markers/fit_a_winter_f_m_frost_st01.png");

		// Robolectric tracks started services for the whole application, so clearing them here
		// leaves getNextStartedService below with only what AM starts.
		shadowOf(home).clearStartedServices();
		AM locator = Robolectric.buildActivity(AM.class, request.intent).setup().get();
		ListView stores = (ListView) locator.findViewById(R.id.lv_stores);
		assertEquals(2, stores.getAdapter().getCount());
		TextView first = (TextView) stores.getAdapter().getView(0, null, stores).findViewById(android.R.id.text1);
		assertEquals("Riverside", first.getText().toString());
		Gallery markers = (Gallery) locator.findViewById(R.id.gallery_markers);
		assertEquals(1, markers.getAdapter().getCount());
		assertNotNull(markers.getAdapter().getView(0, null, markers));

		// A null view is passed, so the click handling must work from position 0 alone.
		stores.performItemClick(null, 0, 0);
		Intent search = shadowOf(locator).getNextStartedService();
		assertEquals("com.drasavia.ACTION_SEARCH_CATALOG_HASHTAG", search.getAction());
		assertEquals(CatalogSyncService.class.getName(), search.getComponent().getClassName());
		assertEquals(ACM.statusReceiver, search.getParcelableExtra("com.drasavia.STATUS_RECEIVER"));
		assertEquals("Riverside", APSC.selectedStoreLabel);
		assertTrue(locator.isFinishing());
	}
}
