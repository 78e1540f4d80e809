/*
 * Routes a tap on the buy button to an alert, the purchase page, or a check of whether the item
 * can be bought.
 */
package com.drasavia.showcase;

import android.text.TextUtils;
import android.view.View;

// Buy click
class BuyClickListener implements View.OnClickListener {

	final ASCI owner;
	BuyClickListener(ASCI showcaseItemActivity) {
		owner = showcaseItemActivity;
	}

	@Override
	public void onClick(View v) {
		// A stored purchase link wins over the free flag, so only a free item with no link gets
		// the alert.
		if (owner.isFree && TextUtils.isEmpty(ASCI.purchaseLink)) {
			owner.showAlert("This item is free or not for sell.", "");
		} else if (!TextUtils.isEmpty(ASCI.purchaseLink)) {
			owner.openBuyPage();
		} else {
			owner.checkPurchasable();
		}
	}
	
	
}
