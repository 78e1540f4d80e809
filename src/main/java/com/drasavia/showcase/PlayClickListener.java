/*
 * Counts a play tap in APSC.playApp, the same counter that starting the slideshow bumps, then
 * opens the home screen.
 */
package com.drasavia.showcase;

import android.view.View;

class PlayClickListener implements android.view.View.OnClickListener {
	final ScoreboardActivity owner;
	
	PlayClickListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// The counter is bumped before the home activity opens.
		APSC.playApp++;
		owner.openHomeActivity();
	}
}
