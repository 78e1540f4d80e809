/*
 * Counts a share tap in APSC.sharedApp, then has the owning ScoreboardActivity run shareApp.
 */
package com.drasavia.showcase;

import android.view.View;

class ShareClickListener implements android.view.View.OnClickListener {
	final ScoreboardActivity owner;
	
	ShareClickListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the share flow starts.
		APSC.sharedApp++;
		owner.shareApp();
	}
}
