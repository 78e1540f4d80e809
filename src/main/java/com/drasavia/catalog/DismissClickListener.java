/*
 * Dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package com.drasavia.catalog;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final ACM owner;

	DismissClickListener(ACM c) {
		owner = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();
	}
}
