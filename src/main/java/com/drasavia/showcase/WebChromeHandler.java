/*
 * WebChromeClient bound to an AUR activity, with no overrides of the default behaviour.
 */
package com.drasavia.showcase;

import android.webkit.WebChromeClient;

class WebChromeHandler extends WebChromeClient {
	final AUR owner;
	WebChromeHandler(AUR activity) {
		owner = activity;
	}
}
