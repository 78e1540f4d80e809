package com.drasavia.showcase;

import android.webkit.WebChromeClient;

/**
 * No overrides, so every chrome event keeps WebChromeClient's default behaviour.
 */
class WebChromeHandler extends WebChromeClient {
	final OrderQuoteActivity owner;
	WebChromeHandler(OrderQuoteActivity co) {
		owner = co;
	}
}
