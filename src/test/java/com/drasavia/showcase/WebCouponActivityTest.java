/*
 * Opens WebCouponActivity with a store link in its "adinfo" extra. It checks that the WebView
 * loads that link with APSC's UTM query appended, and that the share menu item sends the app's
 * intro and link. APSC.appTag is static, so tearDown clears it.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.drasavia.earring.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebCouponActivityTest {

	@After
	public void tearDown() {
		APSC.appTag = null;
	}

	@Test
	public void loadsTheStoreLinkItIsGiven() {
		// the catalog screen has set the current catalog tag before any caller opens this page
		APSC.appTag = RuntimeEnvironment.getApplication().getString(R.string.samplecatalog);
		String link = "http://127.0.0.1:8765/store/ring";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebCouponActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("adinfo", link);
		WebCouponActivity coupon = Robolectric.buildActivity(WebCouponActivity.class, intent).setup().get();
		// Idling the main looper runs any loading the activity posted before the last URL is read.
		shadowOf(Looper.getMainLooper()).idle();

		WebView webView = (WebView) coupon.findViewById(R.id.couponwebview);
		assertEquals(link + "?" + APSC.buildUtmQuery(), shadowOf(webView).getLastLoadedUrl());

		// sharing the app sends its message as the text
		assertTrue(shadowOf(coupon).clickMenuItem(R.id.menu_shareapp));
		// The started activity wraps the share intent, which is read back from its EXTRA_INTENT.
		Intent share = shadowOf(coupon).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(APSC.shareAppIntro + PathUtils.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
