package com.drasavia.showcase;

import android.view.View;

class SecondClickListener implements android.view.View.OnClickListener {
	final ScoreboardActivity owner;
	
	SecondClickListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the purchase flow starts.
		APSC.buyCount ++;
		owner.startPurchase();
	}
}
