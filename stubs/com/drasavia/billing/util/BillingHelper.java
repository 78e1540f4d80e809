// Stand-in for the Play in-app billing helper: answers unpaid, reaches no store; only a test's grant(sku) owns a SKU.
package com.drasavia.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;

	private static final Set<String> granted = new HashSet<String>();

	public BillingHelper(Context context, String key) {
	}

	/** For tests only: the SKU is owned from now on (in the inventory, and a flow for it succeeds). */
	public static synchronized void grant(String sku) {
		granted.add(sku);
	}

	/** For tests only: no SKU is owned any more. */
	public static synchronized void clearGrants() {
		granted.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(SetupListener listener) {
		listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
	}

	public void queryInventory(InventoryListener listener) {
		Inventory inventory = new Inventory();
		synchronized (BillingHelper.class) {
			for (String sku : granted) {
				inventory.addPurchase(new Purchase(sku));
			}
		}
		listener.onInventoryQueried(new BillingResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
	}

	public boolean isBusy() {
		return false;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseCallback listener, String payload) {
		launchPurchaseFlow(activity, sku, "inapp", requestCode, listener, payload);
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
			PurchaseCallback listener, String payload) {
		boolean owned;
		synchronized (BillingHelper.class) {
			owned = granted.contains(sku);
		}
		if (owned) {
			listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Success"), new Purchase(sku));
		} else {
			listener.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "User canceled."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
