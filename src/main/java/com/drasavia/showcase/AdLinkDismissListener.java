/*
 * Gives a dialog a button handler that only dismisses it; the held AdLinkActivity reference is
 * stored but never read.
 */
package com.drasavia.showcase;

import android.content.DialogInterface;

/**
 * Any button just closes the dialog; which is ignored.
 */
class AdLinkDismissListener implements android.content.DialogInterface.OnClickListener {
	final AdLinkActivity owner;
	
	AdLinkDismissListener(AdLinkActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		
	}
}
