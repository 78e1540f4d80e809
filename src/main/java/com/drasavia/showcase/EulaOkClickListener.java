package com.drasavia.showcase;

import android.content.DialogInterface;

/**
 * Click listener that dismisses the dialog.
 */
class EulaOkClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Nothing is stored; this dialog is informational only.
		dialogInterface.dismiss();
	}

}
