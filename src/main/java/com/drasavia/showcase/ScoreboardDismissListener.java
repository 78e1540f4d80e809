/*
 * Gives a dialog a button handler that only dismisses it; the held ScoreboardActivity reference is
 * stored but never used.
 */
package com.drasavia.showcase;

import android.content.DialogInterface;

/**
 * Any button just closes the dialog; which is ignored.
 */
class ScoreboardDismissListener implements android.content.DialogInterface.OnClickListener {
	final ScoreboardActivity owner;
	
	ScoreboardDismissListener(ScoreboardActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		
	}
}
