/*
 * Handles a finished purchase flow by clearing the shared in-progress flag and then checking the
 * result in a fixed order: already owned, failure, failed verification, and then the SKU. Each
 * outcome updates APSC flags and shows a message through AFLS. Only the first matching branch
 * runs.
 */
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
        // This is reset before the billingHelper check, so the progress spinner stops even when
        // that check returns early.
        AFLS.purchaseInProgress = false;
        activity.setProgressBarIndeterminateVisibility(AFLS.purchaseInProgress);
        if (APSC.billingHelper == null) return;
        // 7: item already owned
        if (result.getResponseCode() == 7) {
            APSC.isUpgraded = true;
        } else if (result.isFailure()) {
            activity.showShortToast("Error purchasing: " + result);
        } else if (!APSC.verifyPurchase(purchase)) {
            activity.showShortToast("Error purchasing. Authenticity verification failed.");
        } else if (purchase.getSku().equals("premium")) {
            activity.showErrorDialog("Thank you for upgrading to premium!");
            APSC.isMuted = true;
        } else if (purchase.getSku().equals(APSC.ttlUpgradeKey)) {
            activity.showErrorDialog("Thank you for upgrade to Try The Look!");
            APSC.isUpgraded = true;
            APSC.maxEntries = 1000;
            activity.addClickCount(APSC.defaultQuality);
        }
    }
}
