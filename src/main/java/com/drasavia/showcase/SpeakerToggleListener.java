package com.drasavia.showcase;

import android.view.View;

import com.drasavia.earring.R;

class SpeakerToggleListener implements View.OnClickListener {
	
	final ScoreboardActivity panel;
	
	SpeakerToggleListener(final ScoreboardActivity activity) {
		this.panel = activity;
	}
	
    /**
     * Each click flips soundEnabled and updates the button icon. unusedCountA counts turn-ons and
     * unusedCountB counts turn-offs.
     */
    @Override
    public void onClick(final View view) {
    	if (APSC.soundEnabled) {
    		APSC.unusedCountB++;
    		ScoreboardActivity.speakerButton.setBackgroundResource(R.drawable.selectable_icon_sb_speakeroff);
    		ScoreboardActivity.speakerButton.invalidate();
    		APSC.soundEnabled = false;
    	}
    	else {
    		APSC.unusedCountA++;
    		ScoreboardActivity.speakerButton.setBackgroundResource(R.drawable.selectable_icon_sb_speaker);
    		ScoreboardActivity.speakerButton.invalidate();
    		APSC.soundEnabled = true;
    	}
    }
}
