/*
 * Dialog button handler that dismisses the dialog it was clicked in, whichever button index was
 * pressed.
 */
package com.drasavia.catalog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final ACM owner;

	CancelClickListener(ACM c) {
		owner = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.dismiss();

	}

}
