/*
 * Handles the result of a purchase flow started from a ScoreboardActivity, granting clicks when
 * coins are bought and showing a toast on failure.
 */
package com.drasavia.showcase;

import com.drasavia.billing.util.BillingResult;
import com.drasavia.billing.util.Purchase;
import com.drasavia.billing.util.PurchaseCallback;

class PurchaseFinishedListener implements PurchaseCallback {
	final ScoreboardActivity owner;
	
	PurchaseFinishedListener(ScoreboardActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		// Cleared first, so the progress indicator is hidden on every exit, including the early
		// returns below.
		ScoreboardActivity.purchasePending = false;
		owner.setProgressBarIndeterminateVisibility(ScoreboardActivity.purchasePending);

		// With no billing helper, or with response code 7, handling ends without any message.
		if (APSC.billingHelper == null ||
				result.getResponseCode() == 7)
			return;

		if (result.isFailure()) {
			owner.showToast("Error purchasing: " + result);
			return;
		}
		if (!owner.canDisplay(purchase)) {
			owner.showToast("Error purchasing. Authenticity verification failed.");
			return;
		}

		if (purchase.getSku().equals(APSC.coinsKey)) {
			// Clicks are granted only while scoreValue is nonzero, and it is zeroed afterward, so
			// a repeated callback grants nothing; other SKUs are ignored.
			if (APSC.scoreValue != 0) {
				owner.showToast("Thank you for purchase coins!");
				owner.addClicks(APSC.defaultSize);
				
				com.drasavia.util.Logger.logErrorMessage("ASB", "here, purchase complete");
				APSC.scoreValue = 0;
			}
			return;
		}
	}
	
}
