/*
 * Billing callback that turns a finished purchase into upgrade state held in static APSC fields.
 * It does nothing when APSC.billingHelper is null. Response code 7 counts as upgraded. Any other
 * result must be a success and pass APSC.verifyPurchase before it can change anything.
 */
package com.drasavia.catalog;

import com.drasavia.billing.util.BillingResult;
import com.drasavia.billing.util.Purchase;
import com.drasavia.billing.util.PurchaseCallback;
import com.drasavia.showcase.APSC;
import com.drasavia.util.Logger;

class PurchaseListener implements PurchaseCallback {
	final ACM owner;

	PurchaseListener(ACM c) {
		owner = c;
	}
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase info) {
        // nothing to do without a billing helper
    	if (APSC.billingHelper == null) return;
        // 7: item already owned
        if (result.getResponseCode() == 7) {
        	APSC.isUpgraded = true;
        } else if (result.isFailure()) {
            Logger.logErrorMessage("DrasaVia", "Error purchasing: " + result);
            return;
        } else if (!APSC.verifyPurchase(info)) {
            Logger.logErrorMessage("DrasaVia", "Error purchasing. Authenticity verification failed.");
            return;
        } else if (info.getSku().equals(
        		APSC.ttlUpgradeKey)) {
            // Only the ttlUpgradeKey SKU does this, raising maxEntries to 1000 and adding clicks
            // at the default quality through the owner. Other verified SKUs change nothing, and
            // the already-owned path sets only isUpgraded.
            APSC.isUpgraded = true;
            APSC.maxEntries = 1000;
            owner.addClicks(APSC.defaultQuality);
        }
    }
}
