/*
 * Dialog button handler that tells the user by toast that a promo code will arrive by email, then
 * closes the dialog.
 */
package com.drasavia.catalog;

import android.content.DialogInterface;

class PromoEmailListener implements DialogInterface.OnClickListener {

	final ACM owner;

	PromoEmailListener(ACM c) {
		owner = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		owner.showToast("You will receive promo code in email.");
		dialog.dismiss();
	}
}
