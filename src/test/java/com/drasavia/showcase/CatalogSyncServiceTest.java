/*
 * Exercises CatalogSyncService against a local CatalogServer started from its default data folder.
 * ACM starts with a hashtag saved in the preferences, and starting it queues an update service
 * intent. The run helper feeds such intents to the service and idles the main looper so that the
 * replies reach ACM, whose grid the titles helper reads. Tests check downloaded files, grid
 * contents, preference writes, store-locator results and the ads update. Static APSC state is
 * cleared around each test, and the server is stopped in tearDown.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.gallery.AM;
import com.drasavia.server.CatalogServer;
import com.drasavia.util.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CatalogSyncServiceTest {

	private CatalogServer server;
	private ACM home;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		APSC.catalogNames.clear();
		APSC.catalogIndex.clear();
		server = CatalogServer.start(CatalogServer.DEFAULT_PORT, new File(CatalogServer.DEFAULT_DATA));
		APSC app = (APSC) RuntimeEnvironment.getApplication();
		// The saved hashtag is what the first update asks the server for, which is why the jewels
		// catalog file appears after that run.
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0).edit()
				.putStringSet("HashTags", Collections.singleton("jewels")).commit();
		home = Robolectric.buildActivity(ACM.class).setup().get();
		grid = (GridView) home.findViewById(R.id.gv_subcatalogs);
	}

	@After
	public void tearDown() {
		server.stop();
		APSC.defaultTags.clear();
		APSC.catalogIndex.clear();
		APSC.catalogNames.clear();
		APSC.activeItems.clear();
		APSC.isFirstRun = true;
		APSC.lastVersion = null;
		APSC.currentCatalog = null;
		APSC.selectedStoreLabel = null;
		APSC.lastUrl = null;
	}

	/** Hands the intent to the service as the system would and delivers its replies to ACM. */
	private void run(Intent intent) {
		// onHandleIntent is called directly because building the service does not process the
		// intent. The idle that follows delivers whatever the service posted to the main thread.
		Robolectric.buildService(CatalogSyncService.class, intent).create().get().onHandleIntent(intent);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the XML file SharedPreferences keeps on disk, so a check passes only when a value was
	 * actually written to the file, not just held in memory; other test classes use it too.
	 */
	public static String savedPreferences() throws Exception {
		APSC app = (APSC) RuntimeEnvironment.getApplication();
		return new String(Files.readAllBytes(new File(app.getDataDir(),
				"shared_prefs/" + app.getString(R.string.showcasepreferences) + ".xml").toPath()));
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Each cell is built from the adapter with no convert view and its text_catalog label is
		// read, which gives the titles in adapter order.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.text_catalog)).getText().toString());
		}
		return titles;
	}

	@Test
	public void updateDownloadsTheHashtagCatalogsAndAddsThemToTheGrid() {
		// The update intent is the one ACM started on creation, and the grid lacks Winter until
		// the service runs.
		Intent update = shadowOf(home).getNextStartedService();
		assertEquals("com.drasavia.ACTION_UPDATE_CATALOG", update.getAction());
		assertFalse(titles().contains("Winter"));
		run(update);
		assertTrue(new File(APSC.catalogDir, "cat_jewels" + Constants.DATA_FILE_EXTENSION).exists());
		assertTrue(new File(APSC.catalogImageDir, "winter.png").length() > 0);
		assertTrue(titles().containsAll(List.of("Winter", "Gala")));
	}

	@Test
	public void tappedDownloadedCatalogGetsItsAdsAndOpensTheShowcase() {
		run(shadowOf(home).getNextStartedService());
		int winter = titles().indexOf("Winter");
		// Clicking the Winter cell starts the ads update for that catalog, and the showcase opens
		// only after that service has run.
		grid.performItemClick(grid.getAdapter().getView(winter, null, grid), winter, winter);
		Intent ads = shadowOf(home).getNextStartedService();
		assertEquals("com.drasavia.ACTION_UPDATE_ADS", ads.getAction());
		run(ads);
		assertTrue(new File(APSC.showcaseAlphaImageDir, "alpha_snow.png").length() > 0);
		Intent showcase = shadowOf(home).getNextStartedActivity();
		assertEquals(ASC.class.getName(), showcase.getComponent().getClassName());
		assertEquals("cr_winter_g_m_winter", APSC.lastVersion);
	}

	@Test
	public void storeSearchAddsTheStoreCatalogsOrReportsNoneFound() throws Exception {
		// Started services are recorded for the whole application, so ACM's start-up update is
		// cleared to make the store search the next service read from the locator.
		shadowOf(home).clearStartedServices();
		shadowOf(home).clickMenuItem(R.id.menu_storelocator);
		AM locator = Robolectric.buildActivity(AM.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		ListView stores = (ListView) locator.findViewById(R.id.lv_stores);
		// Item 0 is a store the server has catalogs for; item 1, labelled Hilltop, has none and
		// ends in the not-found dialog.
		stores.performItemClick(null, 0, 0);
		run(shadowOf(locator).getNextStartedService());
		assertTrue(titles().containsAll(List.of("Autumn", "Shop app")));
		// the tag is in the preferences file that the next start reads
		assertTrue(savedPreferences().contains("<string>Riverside</string>"));
		assertTrue(savedPreferences().contains("<string>jewels</string>"));

		stores.performItemClick(null, 1, 1);
		assertEquals("Hilltop", APSC.selectedStoreLabel);
		run(shadowOf(locator).getNextStartedService());
		assertEquals(home.getString(R.string.notfoundshowcase),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void hashtagWithASingleCatalogAddsItToTheGrid() {
		// With only leaves as the tag, the server returns a single catalog, and that lone result
		// must still reach the grid with its image.
		APSC.defaultTags.clear();
		APSC.defaultTags.add("leaves");
		run(shadowOf(home).getNextStartedService());
		assertTrue(titles().contains("Autumn"));
		assertTrue(new File(APSC.catalogImageDir, "autumn.png").length() > 0);
	}

	@Test
	public void adsUpdateLoadsAfterAFailedReadAndReportsNothingWhenNothingLoads() {
		// as an earlier ads file that could not be read leaves it
		APSC.pendingItems = null;
		APSC.currentCatalog = "cr_winter_g_m_winter";
		Intent ads = new Intent("com.drasavia.ACTION_UPDATE_ADS", null, home, CatalogSyncService.class)
				.putExtra("com.drasavia.STATUS_RECEIVER", ACM.statusReceiver);
		run(ads);
		// The ads load even though pendingItems was null, and the catalog is recorded in
		// lastVersion.
		assertEquals("cr_winter_g_m_winter", APSC.lastVersion);

		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications from the first run are cleared so the second run is judged only by what it
		// posts.
		notes.cancelAll();
		// a catalog the server has no ads for
		APSC.currentCatalog = "cr_spring_g_m_spring";
		run(ads);
		assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
		// With nothing loaded, lastVersion keeps the winter id instead of switching to spring.
		assertEquals("cr_winter_g_m_winter", APSC.lastVersion);
	}

	@Test
	public void storeFoundAfterTheSettingsScreenReachesThePreferencesFile() throws Exception {
		// the settings screen reads the tags from the preferences as it resumes
		Robolectric.buildActivity(ASCP.class).setup();
		shadowOf(home).clearStartedServices();
		shadowOf(home).clickMenuItem(R.id.menu_storelocator);
		AM locator = Robolectric.buildActivity(AM.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
		((ListView) locator.findViewById(R.id.lv_stores)).performItemClick(null, 0, 0);
		run(shadowOf(locator).getNextStartedService());
		// Even with the settings screen already started, the found store's tag is written to the
		// file.
		assertTrue(savedPreferences().contains("<string>Riverside</string>"));
	}
}
