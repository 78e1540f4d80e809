/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed.
 */
package com.drasavia.showcase;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final ASCI owner;
	DismissClickListener(ASCI showcaseItemActivity) {
		owner = showcaseItemActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
