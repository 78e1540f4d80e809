/*
 * Waits for billing setup to finish and, on success, starts an inventory query with the owner's
 * listener.
 */
package com.drasavia.showcase;

import com.drasavia.billing.util.BillingResult;
import com.drasavia.billing.util.SetupListener;

class SetupFinishedListener implements SetupListener {
	final APSC owner;
	
	SetupFinishedListener(APSC owner) {
		this.owner = owner;
	}
	
	@Override
	public void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			com.drasavia.util.Logger.logErrorMessage("ShowcaseApp", "Problem setting up in-app billing: " + result);
			return;
		}
		// Setup succeeded; query the inventory.
		if (APSC.billingHelper != null) {
			// When the helper has been cleared, no query runs.
			APSC.billingHelper.queryInventory(owner.listener);
		} 
	}
}
