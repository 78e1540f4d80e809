/*
 * Drives the scan flow, in which the catalog screen's scan menu starts AdLinkActivity for a result
 * and AdLinkActivity then launches the external barcode scanner for its own result. The scanner's
 * reply decides the route. An encoded catalog id makes the activity finish with RESULT_OK, and the
 * catalog screen then opens the showcase with that id as the app tag. Text that does not decode
 * goes unchanged to WebCouponActivity. Static APSC state is shared by all tests and reset after
 * each one.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.drasavia.barcode.BarcodeScanner;
import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.util.BigIntCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdLinkActivityTest {

	@Before
	public void setUp() {
		// the Barcode Scanner app is installed
		ResolveInfo scanner = new ResolveInfo();
		// Registering a resolve entry for the scanner's SCAN intent makes the package manager
		// report the scanner app as installed, so AdLinkActivity finds something to launch.
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT)
						.setPackage("com.google.zxing.client.android"), scanner);
	}

	@After
	public void tearDown() {
		// APSC fields are static and outlive each test, so the campaign, version, catalog lists
		// and first-run flag go back to a fresh-start state.
		APSC.campaign = null;
		APSC.lastVersion = null;
		APSC.catalogNames.clear();
		APSC.activeItems.clear();
		APSC.isFirstRun = true;
	}

	@Test
	public void scannedCatalogIdIsReturnedAndSelectedInTheCatalogScreen() {
		ACM home = Robolectric.buildActivity(ACM.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_scan);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// 4 is the request code ACM uses for the scan screen, and the later receiveResult passes
		// this same intent back so ACM can match it.
		assertEquals(4, request.requestCode);

		AdLinkActivity scan = Robolectric.buildActivity(AdLinkActivity.class, request.intent).setup().get();
		ShadowActivity.IntentForResult scanning = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scanning.intent.getAction());
		assertEquals(BarcodeScanner.SCAN_REQUEST, scanning.requestCode);
		// The reply carries the encoded catalog id under SCAN_RESULT, the extra the scanner app
		// returns.
		shadowOf(scan).receiveResult(scanning.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", BigIntCodec.encode("cl_summer_g_free_m_summer")));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

		// ACM gets RESULT_OK with null data, so the id can only reach it through APSC state set by
		// AdLinkActivity, as the appTag check confirms.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		Intent showcase = shadowOf(home).getNextStartedActivity();
		assertEquals(ASC.class.getName(), showcase.getComponent().getClassName());
		assertEquals("cl_summer_g_free_m_summer", APSC.appTag);
	}

	@Test
	public void scannedTextThatIsNotBase26OpensAsItIs() {
		AdLinkActivity scan = Robolectric.buildActivity(AdLinkActivity.class).setup().get();
		ShadowActivity.IntentForResult scanning = shadowOf(scan).getNextStartedActivityForResult();
		String page = "http://127.0.0.1:8765/pages/promo.html";
		shadowOf(scan).receiveResult(scanning.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", page));
		// Text that BigIntCodec does not decode is forwarded unchanged in the adinfo extra.
		Intent coupon = shadowOf(scan).getNextStartedActivity();
		assertEquals(WebCouponActivity.class.getName(), coupon.getComponent().getClassName());
		assertEquals(page, coupon.getStringExtra("adinfo"));
	}
}
