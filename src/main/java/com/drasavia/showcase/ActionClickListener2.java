package com.drasavia.showcase;

import android.view.View;

// Action click
class ActionClickListener2 implements View.OnClickListener {

	final ASCI owner;
	ActionClickListener2(ASCI showcaseItemActivity) {
		owner = showcaseItemActivity;
	}

	@Override
	public void onClick(View v) {
		// All handling is delegated to the owning item activity's handleTextExtra.
		owner.handleTextExtra();
	}
	
	
}
