// Stand-in for Mixpanel's install referrer receiver: keeps the last referrer in memory, sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
	public static String lastReferrer;

	public InstallReferrerReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The referrer is only held in this field; Mixpanel's receiver writes it to shared
		// preferences.
		lastReferrer = intent.getStringExtra("referrer");
	}
}
