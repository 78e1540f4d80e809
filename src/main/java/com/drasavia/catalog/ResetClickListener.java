package com.drasavia.catalog;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {

	final ACM owner;

	ResetClickListener(ACM c) {
		owner = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		owner.sendRequestEmail();
		owner.saveHashtags();
		dialog.dismiss();

	}
}
