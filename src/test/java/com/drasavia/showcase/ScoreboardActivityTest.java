/*
 * Drives ScoreboardActivity through Robolectric. One test seeds the saved click count and the
 * static wish list, then reads the three counters. The other reaches the board from the launcher
 * menu and clicks each button in turn, checking the intent, toast or dialog it produces. Both
 * tests change process-wide APSC statics, so the fields capture those statics before each test and
 * tearDown puts them back.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;

import java.util.HashMap;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreboardActivityTest {

	/**
	 * JUnit builds a fresh instance for each test method, so these hold the values as they were
	 * before that test ran.
	 */
	private final int credits = APSC.tryOnCount;
	private final boolean showsTutorial = APSC.showsTutorial;

	@After
	public void tearDown() {
		// The wish list is replaced rather than restored, so every test starts from an empty map.
		APSC.wishList = new TreeMap<String, HashMap<String, String>>();
		APSC.tryOnCount = credits;
		APSC.showsTutorial = showsTutorial;
	}

	private static ScoreboardActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreboardActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() drives the activity from creation to resumed, so the counters are filled in
		// before any view is read.
		return Robolectric.buildActivity(ScoreboardActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheSavedCreditTreasuresAndContests() {
		APSC app = (APSC) RuntimeEnvironment.getApplication();
		// The "numClicks" preference is what the credit counter shows; commit() writes it at once,
		// so the activity reads 12.
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0).edit()
				.putInt("numClicks", 12).commit();
		APSC.wishList.put("cl_a", new HashMap<String, String>());
		APSC.wishList.put("cl_b", new HashMap<String, String>());
		ScoreboardActivity board = open();

		assertEquals("12", ((TextView) board.findViewById(R.id.sctv_credit)).getText().toString());
		assertEquals("2", ((TextView) board.findViewById(R.id.sctv_treasures)).getText().toString());
		assertEquals("0", ((TextView) board.findViewById(R.id.sctv_contests)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp")
	public void buttonsShareBuyRatePlayAndOpenTheContest() {
		ACM home = Robolectric.buildActivity(ACM.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Opening the board from the home screen's menu gives the real launch intent, which then
		// feeds a new controller.
		shadowOf(home).clickMenuItem(R.id.menu_score);
		ScoreboardActivity board = Robolectric.buildActivity(ScoreboardActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().visible().get();
		ShadowActivity shadow = shadowOf(board);
		// all five fit in the row of a 320 dp screen; native graphics give the buttons' background padding
		View contest = board.findViewById(R.id.btn_scphotocontest);
		assertTrue(contest.getWidth() > 0);
		assertTrue(contest.getRight() <= ((View) contest.getParent()).getWidth());

		board.findViewById(R.id.btn_scshare).performClick();
		ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
		assertEquals(10, share.requestCode);

		board.findViewById(R.id.btn_scbuy).performClick();
		// BillingHelper owns no SKU unless grant was called, so the purchase flow finishes as
		// user-canceled and the error toast is expected.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));

		board.findViewById(R.id.btn_scrate).performClick();
		AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Please rate us 5 stars!", shadowOf(rate).getTitle().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An AlertDialog button runs its listener through a message on the main looper, so the
		// looper is idled before the started activity is taken.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + APSC.packageName, shadow.getNextStartedActivity().getDataString());

		board.findViewById(R.id.btn_scplay).performClick();
		assertEquals(ACM.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// The contest view was found before any click, and it now opens ContestActivity.
		contest.performClick();
		assertEquals(ContestActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
