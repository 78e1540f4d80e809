package com.drasavia.showcase;

import com.drasavia.billing.iab.FlowCallback;

/**
 * Declares no methods of its own and only keeps the owner.
 */
class ShowcaseHelperListener implements FlowCallback {
	final ASB owner;
	
	ShowcaseHelperListener(ASB owner) {
		this.owner = owner;
	}
	
}
