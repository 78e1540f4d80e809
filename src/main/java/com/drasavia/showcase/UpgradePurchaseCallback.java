/*
 * Handles the result of an upgrade purchase when billing is set up. A response code of 7, or a
 * verified purchase of APSC.ttlUpgradeKey, marks the app upgraded; failures and unverified
 * purchases are only logged.
 */
package com.drasavia.showcase;

import com.drasavia.billing.util.BillingResult;
import com.drasavia.billing.util.Purchase;
import com.drasavia.billing.util.PurchaseCallback;
import com.drasavia.util.Logger;

class UpgradePurchaseCallback implements PurchaseCallback {
	final WebCouponActivity owner;
	UpgradePurchaseCallback(WebCouponActivity co) {
		owner = co;
	}
	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		// With no billing helper, the result is ignored.
		if (APSC.billingHelper != null) {
			// 7: item already owned
			if (result.getResponseCode() == 7) {
				APSC.isUpgraded = true;
			} else if (result.isFailure()) {
				Logger.logErrorMessage("Showcase", "Error purchasing: " + result);
			} else if (!APSC.verifyPurchase(purchase)) {
				Logger.logErrorMessage("Showcase", "Error purchasing. Authenticity verification failed.");	
				
			} else if (purchase.getSku().equals(APSC.ttlUpgradeKey)) {
					// A verified upgrade also raises maxEntries to 1000 and adds clicks at
					// APSC.defaultQuality through the web activity.
					APSC.isUpgraded = true;
					APSC.maxEntries = 1000;
					owner.addClicks(APSC.defaultQuality);
					return;
			} 
		}
	}
	
	
}
