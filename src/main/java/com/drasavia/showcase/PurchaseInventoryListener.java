/*
 * Applies a queried inventory to APSC's static purchase flags and saves preferences when the
 * upgrade is owned.
 */
package com.drasavia.showcase;

import com.drasavia.billing.util.BillingResult;
import com.drasavia.billing.util.Inventory;
import com.drasavia.billing.util.InventoryListener;
import com.drasavia.billing.util.Purchase;

class PurchaseInventoryListener implements InventoryListener {

	final APSC owner;
	
	PurchaseInventoryListener(APSC owner) {
		this.owner = owner;
	}
	
	@Override
	public void onInventoryQueried(BillingResult result, Inventory inventory) {
		if (APSC.billingHelper == null)
			return;

		// With response code 7, only the upgrade is checked, and maxEntries is left unchanged,
		// unlike on the success path.
		if (result.getResponseCode() == 7) {
			Purchase ownedUpgrade = inventory != null
					? inventory.getPurchase(APSC.ttlUpgradeKey) : null;
			if (ownedUpgrade != null && APSC.verifyPurchase(ownedUpgrade)) {
				APSC.isUpgraded = true;
				owner.savePreferences();
			}
			return;
		} else if (result.isFailure()) {
			com.drasavia.util.Logger.logErrorMessage("ShowcaseApp", "Failed to query inventory: " + result);
			return;
		}
		Purchase unlockPurchase = inventory.getPurchase("premium");
		// Both flags are set to false when the purchase is missing or fails verification, but
		// preferences are saved only when the upgrade is owned.
		APSC.isMuted = unlockPurchase != null && APSC.verifyPurchase(unlockPurchase);
		Purchase tryonUpgradePurchase = inventory
				.getPurchase(APSC.ttlUpgradeKey);
		APSC.isUpgraded = tryonUpgradePurchase != null && APSC.verifyPurchase(tryonUpgradePurchase);
		if (APSC.isUpgraded) {
			APSC.maxEntries = 1000;
			owner.savePreferences();
		}
	}
}
