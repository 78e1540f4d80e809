/*
 * Binds a view's clicks to ASCI.handleTextExtra; the clicked view itself is never inspected.
 */
package com.drasavia.showcase;

import android.view.View;

// Action click
class QrCodeClickListener implements View.OnClickListener {

	final ASCI owner;
	QrCodeClickListener(ASCI showcaseItemActivity) {
		owner = showcaseItemActivity;
	}

	@Override
	public void onClick(View v) {
		// All handling is delegated to the owning item activity's handleTextExtra.
		owner.handleTextExtra();
	}
	
	
}
