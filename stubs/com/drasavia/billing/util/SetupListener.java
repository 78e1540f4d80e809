// Stand-in for the Play billing helper's setup listener.
package com.drasavia.billing.util;

public interface SetupListener {
	void onSetupFinished(BillingResult result);
}
