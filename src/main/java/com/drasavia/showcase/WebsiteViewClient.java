/*
 * Keeps link navigation inside a ContestActivity's WebView and ties its loading dialog and
 * progress indicator to page events; a load error closes the activity.
 */
package com.drasavia.showcase;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebsiteViewClient extends WebViewClient {

    final ContestActivity activity;

    WebsiteViewClient(ContestActivity activity) {
      this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true after loading in the same view keeps the link out of external apps.
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      activity.showToast("Error loading website " + errorCode + ": " + description);
      // isShowing guards the dismiss because onPageFinished may already have closed the dialog.
      if (activity.loadingDialog.isShowing()) {
          activity.loadingDialog.dismiss();
      }
      activity.finish();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      activity.setProgressBarIndeterminateVisibility(false);
      if (activity.loadingDialog.isShowing()) {
          activity.loadingDialog.dismiss();
      }
    }
    
  }
