/*
 * Broadcast receiver that passes every intent it receives, unchanged, to a fresh Mixpanel
 * InstallReferrerReceiver.
 */
package com.drasavia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

public class TOAInstallTrackerReceiver extends BroadcastReceiver {
    public TOAInstallTrackerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallReferrerReceiver mixpanelInstallTracker = new InstallReferrerReceiver();
        mixpanelInstallTracker.onReceive(context, intent);
    }
}
