/*
 * Configures the shared web view, enabling JavaScript and zoom controls while blocking
 * script-opened windows, then loads APSC.framePath.
 */
package com.drasavia.drawing2;

import android.webkit.WebView;

import com.drasavia.showcase.APSC;

class WebSettingsRunnable implements Runnable
{
	final AST activity;
	
	WebSettingsRunnable(AST am)
	{
		activity=am;
	}

	@Override
	public void run() {
	   AST.webView.getSettings().setJavaScriptEnabled(true);
       AST.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
       AST.webView.getSettings().setBuiltInZoomControls(true);
       AST.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY) ;
	   // Settings are applied before loadUrl so the first page already loads with them.
	   AST.webView.loadUrl(APSC.framePath);
	}
}
