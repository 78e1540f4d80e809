// Stand-in for the Play billing helper's purchase flow listener.
package com.drasavia.billing.util;

public interface PurchaseCallback {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
