package com.drasavia.f.showcase;

import com.drasavia.billing.util.BillingResult;
import com.drasavia.billing.util.Purchase;
import com.drasavia.billing.util.PurchaseCallback;
import com.drasavia.showcase.APSC;

class PurchaseResultListener implements PurchaseCallback {

    final AFLS activity;

    PurchaseResultListener(AFLS activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        AFLS.purchaseInProgress = false;
        activity.setProgressBarIndeterminateVisibility(AFLS.purchaseInProgress);
        if (APSC.billingHelper == null) return;
        // 7: item already owned
        if (result.getResponse() == 7) {
            APSC.isTryOnUpgraded = true;
        } else if (result.isFailure()) {
            activity.logIapError("Error purchasing: " + result);
        } else if (!APSC.isEnabled(purchase)) {
            activity.logIapError("Error purchasing. Authenticity verification failed.");
        } else if (purchase.getSku().equals("premium")) {
            activity.showErrorDialog("Thank you for upgrading to premium!");
            APSC.isMuted = true;
        } else if (purchase.getSku().equals(APSC.ttlUpgrade)) {
            activity.showErrorDialog("Thank you for upgrade to Try The Look!");
            APSC.isTryOnUpgraded = true;
            APSC.maxEntries = 1000;
            activity.addClickCount(APSC.defaultQuality);
        }
    }
}
