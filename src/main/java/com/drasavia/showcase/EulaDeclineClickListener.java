/*
 * Declining the EULA cancels the dialog, which fires any cancel listener set on it, and then
 * finishes the activity that showed it.
 */
package com.drasavia.showcase;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click listener that closes the current Activity.
 */
class EulaDeclineClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	EulaDeclineClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
		activity.finish();
	}
}
