package com.drasavia.showcase;

import android.view.View;

class FourthClickListener implements android.view.View.OnClickListener {
	final ScoreboardActivity owner;
	
	FourthClickListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the home activity opens.
		APSC.playApp++;
		owner.openHomeActivity();
	}
}
