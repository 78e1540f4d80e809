/*
 * The receiver is tied to one ACM. On each later broadcast it checks owner.isNetworkConnected
 * before calling startCatalogUpdate, so a broadcast for a lost connection starts nothing.
 */
package com.drasavia.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a catalog update when the network comes back while the catalog screen is started. The
 * sticky broadcast sent at registration is skipped: onResume already starts an update.
 */
class NetworkStateReceiver extends BroadcastReceiver {

	final ACM owner;

	NetworkStateReceiver(ACM c) {
		owner = c;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast()) {
			return;
		}

		if (owner.isNetworkConnected()) {
			owner.startCatalogUpdate();
		}
	}
}
