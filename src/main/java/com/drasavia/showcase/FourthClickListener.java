package com.drasavia.showcase;

import android.view.View;

class FourthClickListener implements android.view.View.OnClickListener {
	final ASB owner;
	
	FourthClickListener(ASB owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the home activity opens.
		APSC.playAppCount++;
		owner.openHomeActivity();
	}
}
