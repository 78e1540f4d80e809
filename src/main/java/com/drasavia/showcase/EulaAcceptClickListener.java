package com.drasavia.showcase;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click listener that remembers that the user has accepted the EULA.
 */
class EulaAcceptClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	EulaAcceptClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Record in the preferences that the user has accepted the EULA
		EulaManager.acceptEula(activity);
		// The preference write has only been started here and may finish after the dialog closes.
		dialogInterface.dismiss();
	}
}
