// Stand-in for the Play billing helper's inventory query listener.
package com.drasavia.billing.util;

public interface InventoryListener {
	void onInventoryQueried(BillingResult result, Inventory inventory);
}
