package com.drasavia.showcase;

import android.view.View;

class FirstClickListener implements android.view.View.OnClickListener {
	final ASB owner;
	
	FirstClickListener(ASB owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the share flow starts.
		APSC.shareAppCount++;
		owner.shareApp();
	}
}
