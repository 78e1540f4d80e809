/*
 * Manages the coupon WebView's loading display. The page is hidden when loading starts and shown,
 * with the progress indicators cleared, when it finishes. A load error shows a toast and closes
 * the activity, and every link opens inside the same WebView.
 */
package com.drasavia.showcase;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient extends WebViewClient {
	final WebCouponActivity owner;
	WebPageClient(WebCouponActivity activity) {
		owner = activity;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		owner.webView.setVisibility(View.VISIBLE);
		owner.setProgressBarIndeterminateVisibility(false);
		// The isShowing check avoids dismissing a dialog that is already closed.
		if (owner.progressDialog.isShowing()) owner.progressDialog.dismiss(); 
		
	}
	
	
   	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        
   		// Hidden until onPageFinished so a half-loaded page is not seen.
   		owner.webView.setVisibility(View.INVISIBLE);
    }

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		owner.showToast("Error loading website " + errorCode + ": " + description);
		if (owner.progressDialog.isShowing()) owner.progressDialog.dismiss(); 
		owner.finish();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true keeps navigation inside this view instead of
		// handing it to another app.
		view.loadUrl(url);
		return true;
		
	}

}
