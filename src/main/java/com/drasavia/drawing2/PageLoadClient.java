/*
 * WebViewClient for the activity's web view that keeps link navigation inside the view and swaps a
 * loading spinner with the page: spinner shown and page hidden when loading starts, the reverse
 * when it finishes.
 */
package com.drasavia.drawing2;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageLoadClient extends WebViewClient
{
	final AST activity;
	
	PageLoadClient(AST am)
	{
		activity=am;
	}
	
   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) 
   {
      // Loading the URL here and returning true keeps navigation in this WebView rather than
      // handing it to another app.
      view.loadUrl(url);
      return true;
   }

   @Override
   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
   {
      activity.showToast("Error loading website "+errorCode);
   }
    
   @Override
    public void onPageFinished(WebView view, String url) 
   {
         activity.loadingSpinner.setVisibility(View.GONE);
	    AST.webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView view, String url,Bitmap favicon) 
    {
        super.onPageStarted(view, url,favicon);
        activity.loadingSpinner.setVisibility(View.VISIBLE);
      	AST.webView.setVisibility(View.INVISIBLE);
    }

}
