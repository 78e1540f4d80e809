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
        if (result.getCode() == 7) {
        	APSC.isTryOnUpgraded = true;
        } else if (result.isFailure()) {
            Logger.logErrorMessage("DrasaVia", "Error purchasing: " + result);
            return;
        } else if (!APSC.isEnabled(info)) {
            Logger.logErrorMessage("DrasaVia", "Error purchasing. Authenticity verification failed.");
            return;
        } else if (info.getProductId().equals(
        		APSC.ttlUpgrade)) {
            APSC.isTryOnUpgraded = true;
            APSC.maxEntries = 1000;
            owner.handleState(APSC.defaultQuality);
        }
    }
}
