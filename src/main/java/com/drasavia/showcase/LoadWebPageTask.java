/*
 * Configures the owner's WebView, with JavaScript and zoom controls on and script-opened windows
 * blocked, then loads WebCouponActivity.couponLink.
 */
package com.drasavia.showcase;

import android.view.View;

class LoadWebPageTask implements Runnable {
	final WebCouponActivity owner;
	LoadWebPageTask(WebCouponActivity activity) {
		owner = activity;
	}

	@Override
	public void run() {
		owner.webView.getSettings().setJavaScriptEnabled(true);
		owner.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		owner.webView.getSettings().setBuiltInZoomControls(true);

		owner.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		owner.webView.loadUrl(WebCouponActivity.couponLink);
	}
}
