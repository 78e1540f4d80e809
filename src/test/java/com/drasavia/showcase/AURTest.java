/*
 * Checks that the AUR activity loads the quote link into a WebView with JavaScript on. It checks
 * that a progress dialog stays up until the page's WebViewClient reports the page finished.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.drasavia.earring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AURTest {

	@Test
	public void loadsTheQuotePageBehindAProgressDialog() {
		// As FittingRoomActivity's menu_quote sends it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AUR.class);
		// The new-task and clear-top flags copy the launching intent, so setup runs the same
		// creation path the app runs.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AUR quote = Robolectric.buildActivity(AUR.class, intent).setup().get();
		WebView web = (WebView) quote.findViewById(R.id.orderquotewebview);
		assertEquals(quote.getString(R.string.getquotelink), shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(quote.loadingDialog.isShowing());

		// Robolectric performs no real page load, so the test calls onPageFinished on the
		// activity's own client with the last URL, and that callback alone must dismiss the
		// dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(quote.loadingDialog.isShowing());
	}
}
