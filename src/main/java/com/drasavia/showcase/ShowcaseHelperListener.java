/*
 * Holds its ScoreboardActivity and declares nothing beyond the constructor.
 */
package com.drasavia.showcase;

import com.drasavia.billing.util.FlowCallback;

class ShowcaseHelperListener implements FlowCallback {
	final ScoreboardActivity owner;
	
	ShowcaseHelperListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
}
