/*
 * Checks the billing callbacks against BillingHelper's grant table. Purchases granted before setup
 * unlock the upgrade, mute and the raised entry limit, and the upgrade flag is saved. A coin
 * purchase credits try-ons only once it is granted. Static APSC values changed here are restored
 * after each test.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasavia.billing.util.BillingHelper;
import com.drasavia.earring.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingListenersTest {

	private APSC app;
	private int maxEntries;

	@Before
	public void setUp() {
		app = (APSC) RuntimeEnvironment.getApplication();
		// The upgrade raises maxEntries, so its starting value is kept for tearDown to restore.
		maxEntries = APSC.maxEntries;
	}

	@After
	public void tearDown() {
		BillingHelper.clearGrants();
		APSC.maxEntries = maxEntries;
		APSC.isUpgraded = false;
		APSC.isMuted = false;
	}

	@Test
	public void grantedPurchasesInTheInventoryUnlockAndAreSaved() {
		BillingHelper.grant(APSC.ttlUpgradeKey);
		BillingHelper.grant("premium");
		// The asserts follow directly, so SetupFinishedListener must have queried the inventory
		// and applied both grants before startSetup returns.
		APSC.billingHelper.startSetup(new SetupFinishedListener(app));
		assertTrue(APSC.isUpgraded);
		assertTrue(APSC.isMuted);
		assertEquals(1000, APSC.maxEntries);
		assertTrue(app.getSharedPreferences(app.getString(R.string.showcasepreferences), 0)
				.getBoolean(APSC.ttlUpgradeKey, false));
	}

	@Test
	public void coinsAreCreditedOnlyForAGrantedPurchase() {
		ScoreboardActivity scoreboard = Robolectric.buildActivity(ScoreboardActivity.class).setup().get();
		int credits = APSC.tryOnCount;

		// With no grant the purchase fails: the pending flag is cleared, an error toast shows and
		// the try-on count stays put.
		scoreboard.startPurchase();
		assertFalse(ScoreboardActivity.purchasePending);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
		assertEquals(credits, APSC.tryOnCount);

		BillingHelper.grant(APSC.coinsKey);
		scoreboard.startPurchase();
		assertEquals("Thank you for purchase coins!", ShadowToast.getTextOfLatestToast());
		// A granted coin purchase adds APSC.defaultSize try-ons and resets scoreValue to zero.
		assertEquals(credits + APSC.defaultSize, APSC.tryOnCount);
		assertEquals(0, APSC.scoreValue, 0);
	}
}
