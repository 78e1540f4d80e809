/*
 * Counts a coin-purchase tap in the shared APSC.buyCount and then asks the owning
 * ScoreboardActivity to start its purchase flow.
 */
package com.drasavia.showcase;

import android.view.View;

class BuyCoinsClickListener implements android.view.View.OnClickListener {
	final ScoreboardActivity owner;
	
	BuyCoinsClickListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the purchase flow starts.
		APSC.buyCount ++;
		owner.startPurchase();
	}
}
