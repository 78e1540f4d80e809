package com.drasavia.showcase;

import android.view.View;

// Action click
class ActionClickListener2 implements View.OnClickListener {

	final ShowcaseItemActivity owner;
	ActionClickListener2(ShowcaseItemActivity showcaseItemActivity) {
		owner = showcaseItemActivity;
	}

	@Override
	public void onClick(View v) {
		// All handling is delegated to the owning item activity's handleTextExtra.
		owner.handleTextExtra();
	}
	
	
}
