/*
 * Toggles app sound from a ScoreboardActivity button and swaps the button icon to match the new
 * state.
 */
package com.drasavia.showcase;

import android.view.View;

import com.drasavia.earring.R;

class SpeakerToggleListener implements View.OnClickListener {
	
	final ScoreboardActivity panel;
	
	SpeakerToggleListener(final ScoreboardActivity activity) {
		this.panel = activity;
	}
	
    /**
     * Each click flips soundEnabled and updates the button icon. soundOnCount counts turn-ons and
     * soundOffCount counts turn-offs.
     */
    @Override
    public void onClick(final View view) {
    	if (APSC.soundEnabled) {
    		APSC.soundOffCount++;
    		// The button is read through the static ScoreboardActivity.speakerButton, not through
    		// panel, so it must be set before a click arrives.
    		ScoreboardActivity.speakerButton.setBackgroundResource(R.drawable.selectable_icon_sb_speakeroff);
    		ScoreboardActivity.speakerButton.invalidate();
    		APSC.soundEnabled = false;
    	}
    	else {
    		APSC.soundOnCount++;
    		ScoreboardActivity.speakerButton.setBackgroundResource(R.drawable.selectable_icon_sb_speaker);
    		ScoreboardActivity.speakerButton.invalidate();
    		APSC.soundEnabled = true;
    	}
    }
}
