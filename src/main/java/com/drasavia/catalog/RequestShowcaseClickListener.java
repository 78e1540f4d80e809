/*
 * Dialog button handler for an ACM that calls sendRequestEmail, then saveHashtags, and then
 * dismisses the dialog.
 */
package com.drasavia.catalog;

import android.content.DialogInterface;

class RequestShowcaseClickListener implements DialogInterface.OnClickListener {

	final ACM owner;

	RequestShowcaseClickListener(ACM c) {
		owner = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		owner.sendRequestEmail();
		owner.saveHashtags();
		dialog.dismiss();

	}
}
