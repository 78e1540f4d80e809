/*
 * Checks that UserGuideActivity moves through its pictures on a 1500 ms timer and then finishes.
 * It steps Robolectric's main looper clock and reads which drawable resource the ImageView was
 * made from.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.drasavia.earring.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

	/**
	 * guideStep is static and outlives any activity, so it is zeroed both before and after each
	 * test.
	 */
	@Before
	@After
	public void resetStep() {
		UserGuideActivity.guideStep = 0;
	}

	private static int shownImage(UserGuideActivity guide) {
		return shadowOf(((ImageView) guide.findViewById(R.id.vr_userguide)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsTheFourGuidePagesThenFinishesAndStops() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserGuideActivity.class)).setup().get();
		assertEquals(R.drawable.ssguide1, shownImage(guide));
		// The fourth picture stays for two ticks; the tick after that finishes the activity.
		int[] pages = { R.drawable.ssguide2, R.drawable.ssguide3, R.drawable.ssguide4, R.drawable.ssguide4 };
		for (int page : pages) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertEquals(page, shownImage(guide));
		}
		assertFalse(guide.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(guide.isFinishing());
		// once finished the guide posts no further steps
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		// 4500 ms is three more intervals, and the count must still be 5 after them.
		assertEquals(5, UserGuideActivity.guideStep);
	}
}
