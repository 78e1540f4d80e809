/*
 * Records a contest view in the shared APSC.viewContest counter, then has the owning
 * ScoreboardActivity open the contest screen.
 */
package com.drasavia.showcase;

import android.view.View;

class PhotoContestClickListener implements View.OnClickListener {
	
	final ScoreboardActivity panel;
	
	PhotoContestClickListener(final ScoreboardActivity activity) {
		this.panel = activity;
	}
	
    @Override
    public void onClick(final View view) {
    	// The counter is incremented before the contest screen opens.
    	APSC.viewContest++;
    	panel.openContestActivity();
    }
}
