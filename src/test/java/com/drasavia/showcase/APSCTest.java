/*
 * Checks the APSC application state right after Robolectric creates it: folders, values read from
 * resources, screen sizes, billing and the mixpanel identity. Other tests drive single methods:
 * initAppState with a stored DISTINCT_ID, queryInventory with the app's listener, savePreferences,
 * getDownloadedCatalogs on the catalog folder, and applyPendingItems on active and pending ads.
 * Each test reads the shared statics, so expected values are set inside the test before the call.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.drasavia.earring.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APSCTest {

	private APSC app;

	@Before
	public void setUp() {
		// Robolectric builds the manifest's application, and runs its onCreate, before setUp; the
		// cast fails if that class is not APSC.
		app = (APSC) RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds an ad entry holding only an exp value, which the expiry test writes in yyMMdd form or
	 * as plain text.
	 */
	private static HashMap<String, String> ad(String exp) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("exp", exp);
		return map;
	}

	@Test
	public void startsFromTheManifest() {
		for (File dir : new File[] {APSC.catalogDir, APSC.catalogImageDir, APSC.showcaseDir,
				APSC.showcaseImageDir, APSC.showcaseAlphaImageDir, APSC.markerImageDir}) {
			assertTrue(dir.getPath(), dir.isDirectory());
		}
		assertEquals(app.getString(R.string.catalogbaseurl), APSC.catalogBaseUrl);
		assertEquals(app.getString(R.string.ttlupgrade), APSC.ttlUpgradeKey);
		assertEquals("utm_source", APSC.utmSource);
		assertNotNull(APSC.waitImage);
		assertTrue(APSC.fittingItemWidth <= APSC.fittingItemHeight);
		assertEquals(Math.min(APSC.screenWidth, APSC.screenHeight), APSC.screenShortSide);

		assertNotNull(APSC.billingHelper);
		assertFalse(APSC.isUpgraded);
		assertFalse(APSC.isMuted);

		assertEquals(APSC.distinctId, APSC.mixpanel.distinctId);
		assertEquals(APSC.distinctId, APSC.mixpanel.getPeople().distinctId);
		// first viewed on is compared in hours since the epoch; the one-hour margin covers a run
		// that crosses an hour boundary between app start and this check.
		long firstViewed = ((Number) APSC.mixpanel.superProperties.get("first viewed on")).longValue();
		assertTrue(Math.abs(DateUtils.getHoursSinceEpoch() - firstViewed) <= 1);
	}

	@Test
	public void identifiesTheStoredDistinctId() {
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0).edit()
				.putString("DISTINCT_ID", "user-1").commit();
		// initAppState runs again after the id is written, so the stored DISTINCT_ID must replace
		// the id chosen at start on both the object and its people record.
		app.initAppState();
		assertEquals("user-1", APSC.mixpanel.distinctId);
		assertEquals("user-1", APSC.mixpanel.getPeople().distinctId);
	}

	@Test
	public void unpaidInventoryClearsTheFlags() {
		APSC.isUpgraded = true;
		APSC.isMuted = true;
		// Both flags are set true first, so their being false afterwards shows the inventory
		// listener cleared them.
		APSC.billingHelper.queryInventory(app.listener);
		assertFalse(APSC.isUpgraded);
		assertFalse(APSC.isMuted);
	}

	@Test
	public void savesCreditsUnderNumClicks() {
		// The two counters differ on purpose: numClicks reading 3 shows it stores tryOnCount, not
		// clickCount.
		APSC.tryOnCount = 3;
		APSC.clickCount = 9;
		app.savePreferences();
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0);
		assertEquals(3, prefs.getInt("numClicks", 0));
	}

	@Test
	public void listsDownloadedCatalogsOfTheCatalogDir() throws IOException {
		// Only files named cat_<name>.dat count, and the part between prefix and extension is
		// returned: cat_winter.dat gives winter, while other.dat is skipped.
		assertTrue(new File(APSC.catalogDir, "cat_summer.dat").createNewFile());
		assertEquals(new HashSet<String>(Arrays.asList("summer")), APSC.getDownloadedCatalogs());
		assertTrue(new File(APSC.catalogDir, "cat_winter.dat").createNewFile());
		assertTrue(new File(APSC.catalogDir, "other.dat").createNewFile());
		assertEquals(new HashSet<String>(Arrays.asList("summer", "winter")), APSC.getDownloadedCatalogs());
	}

	@Test
	public void movesOnlyUnexpiredAdsToTheActiveSet() {
		DateUtils.refreshDateStamps();
		APSC.activeItems.clear();
		APSC.activeItems.put("old", ad("991231"));
		APSC.pendingItems = new TreeMap();
		// live expires 30 days ahead (86400000 ms is one day); 000101 and 991231 are past dates
		// and expired is not a date, so only live should remain, and the already active old entry
		// is dropped as well.
		APSC.pendingItems.put("live", ad(new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis() + 86400000L * 30))));
		APSC.pendingItems.put("past", ad("000101"));
		APSC.pendingItems.put("gone", ad("expired"));
		APSC.itemsChanged = false;
		// itemsChanged was set false just above, so its being true afterwards comes from this
		// call, which must also empty pendingItems.
		APSC.applyPendingItems();
		assertEquals(new HashSet<String>(Arrays.asList("live")), APSC.activeItems.keySet());
		assertTrue(APSC.pendingItems.isEmpty());
		assertTrue(APSC.itemsChanged);
	}
}
