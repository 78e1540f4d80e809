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

@RunWith(RobolectricTestRunner.class)
public class ContestActivityTest {

	@After
	public void tearDown() {
		APSC.likedSet = new HashSet<String>();
		APSC.styleLabel = null;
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
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), Context.MODE_PRIVATE).edit()
				.putStringSet(Constants.likedPhotosKey, new HashSet<String>(Arrays.asList(photos))).commit();
		APSC.styleLabel = Constants.FROM_CATALOGS;
		ContestActivity contest = open();

		assertTrue(shadowOf(contest).clickMenuItem(R.id.menu_entercontest));
		GridView grid = (GridView) contest.findViewById(R.id.contestboard_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
	}
}
