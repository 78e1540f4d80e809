/*
 * Drives page loading for the WebView of an AUR activity. When a page finishes, it clears the
 * activity's progress indicator and loading dialog. On a load error it shows a toast and closes
 * the activity, and it keeps followed links inside the same view.
 */
package com.drasavia.showcase;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class QuotePageClient extends WebViewClient {
	final AUR owner;
	QuotePageClient(AUR activity) {
		owner = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Hides the indeterminate progress shown in the window title.
		owner.setProgressBarIndeterminateVisibility(false);
		// Guarded so an already closed dialog is not dismissed again.
		if (owner.loadingDialog.isShowing()) owner.loadingDialog.dismiss(); 
		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		owner.showToast("Error loading website " + errorCode + ": " + description);
		if (owner.loadingDialog.isShowing()) owner.loadingDialog.dismiss(); 
		// Any load error closes the whole activity after the toast.
		owner.finish();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true keeps followed links in this WebView.
		view.loadUrl(url);
		return true;
		
	}

}
