package com.drasavia.showcase;

import android.content.DialogInterface;

/**
 * Any button just closes the dialog; which is ignored.
 */
class DismissClickListener3 implements android.content.DialogInterface.OnClickListener {
	final AdLinkActivity owner;
	
	DismissClickListener3(AdLinkActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
		
	}
}
