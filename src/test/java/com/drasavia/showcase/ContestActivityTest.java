/*
 * Checks ContestActivity, which loads the contest page in a WebView behind a progress dialog. Its
 * enter-contest menu fills a grid either from liked photos read from the preferences, filtered by
 * APSC.styleLabel, or from the wish set alone. The liked photos are written to the preferences
 * file when the activity pauses. The share menu sends a chooser carrying a text message. APSC
 * state and ContestActivity.gridItems are reset after each test.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.drasavia.earring.R;
import com.drasavia.util.Constants;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContestActivityTest {

	@After
	public void tearDown() {
		// These statics outlive the activity, so a set filled by one test would otherwise feed the
		// next test's grid.
		APSC.likedSet = new HashSet<String>();
		APSC.styleLabel = null;
		APSC.wishSet.clear();
		ContestActivity.gridItems.clear();
	}

	/** The intent ScoreboardActivity.openContestActivity sends. */
	private static ContestActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(ContestActivity.class, intent).setup().get();
	}

	@Test
	public void loadsTheContestPageBehindAProgressDialog() {
		ContestActivity contest = open();
		WebView web = (WebView) contest.findViewById(R.id.contestwebview);
		assertEquals(contest.getString(R.string.photocontesturl), shadowOf(web).getLastLoadedUrl());
		assertTrue(contest.loadingDialog.isShowing());
		// The grid stays hidden until the enter-contest menu is chosen.
		assertEquals(View.INVISIBLE, contest.findViewById(R.id.contestboard_grid).getVisibility());

		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(contest.loadingDialog.isShowing());
	}

	@Test
	public void photosLikedInTheFittingRoomFillTheGridUnfilteredFromTheCatalogs() {
		Context app = RuntimeEnvironment.getApplication();
		// Saved as the fitting screens save them; ACM sets the label before opening the fitting room.
		String[] photos = { APSC.picturesDir + "/" + APSC.drasaViaName + "_sca_summer_m_shell_1.jpg",
				APSC.picturesDir + "/" + APSC.drasaViaName + "_sca_classic_m_gold_2.jpg" };
		// Both photos sit under the liked-photos key; with the FROM_CATALOGS label neither the
		// summer nor the classic path is filtered out.
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), Context.MODE_PRIVATE).edit()
				.putStringSet(Constants.likedPhotosKey, new HashSet<String>(Arrays.asList(photos))).commit();
		APSC.styleLabel = Constants.FROM_CATALOGS;
		ContestActivity contest = open();

		assertTrue(shadowOf(contest).clickMenuItem(R.id.menu_entercontest));
		GridView grid = (GridView) contest.findViewById(R.id.contestboard_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Two cells means the grid took every liked path, unfiltered by catalog.
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void withNoLikedPhotosTheGridShowsTheWishItemsAlone() {
		// A stale entry shows that gridItems is rebuilt, not appended to, when the menu fills the
		// grid.
		ContestActivity.gridItems.add("left from an earlier visit");
		String wish = APSC.picturesDir + "/" + APSC.drasaViaName + "_wish.jpg";
		APSC.wishSet.add(wish);
		ContestActivity contest = open();
		assertTrue(shadowOf(contest).clickMenuItem(R.id.menu_entercontest));
		// With no liked photos saved, the list ends up holding only the wish path.
		assertEquals(Arrays.asList(wish), ContestActivity.gridItems);
		assertEquals(1, ((GridView) contest.findViewById(R.id.contestboard_grid)).getAdapter().getCount());
	}

	@Test
	public void likedPhotosReachThePreferencesFileWhateverTheirCount() throws Exception {
		APSC.likedSet.add("/photos/one.jpg");
		// Pausing writes the liked set, and reading the file back shows the write reached disk.
		Robolectric.buildActivity(ContestActivity.class).setup().pause();
		assertTrue(CatalogSyncServiceTest.savedPreferences().contains("/photos/one.jpg"));

		// the next visit reads the set back, and a photo liked meanwhile is saved with it
		APSC.likedSet = new HashSet<String>();
		// The photo is added after setup, so the pause write must take the set's current contents,
		// not only what was read on start.
		ActivityController<ContestActivity> again = Robolectric.buildActivity(ContestActivity.class).setup();
		APSC.likedSet.add("/photos/two.jpg");
		again.pause();
		assertTrue(CatalogSyncServiceTest.savedPreferences().contains("/photos/two.jpg"));
	}

	@Test
	public void shareAppSendsItsMessageAsText() {
		ContestActivity contest = open();
		assertTrue(shadowOf(contest).clickMenuItem(R.id.menu_shareapp));
		// The share intent is wrapped in a chooser, so the message is read from the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(contest).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Download try-on apps at: " + PathUtils.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
