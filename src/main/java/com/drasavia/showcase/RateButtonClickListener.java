/*
 * Counts a rate tap in APSC.rateApp, then asks the owning ScoreboardActivity to run its rating
 * flow.
 */
package com.drasavia.showcase;

import android.view.View;

class RateButtonClickListener implements android.view.View.OnClickListener {
	final ScoreboardActivity owner;
	
	RateButtonClickListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the rating flow starts.
		APSC.rateApp++;
		owner.rateApp();
	}
}
