/*
 * Dialog button handler that opens the store listing for the barcode scanner app through the
 * host's context. If no activity can handle the market URI, the ActivityNotFoundException is
 * caught and an error is logged, so the app keeps running.
 */
package com.drasavia.barcode;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drasavia.util.Logger;

class InstallScannerListener implements DialogInterface.OnClickListener {

	final ScannerHost owner;

	InstallScannerListener(ScannerHost c) {
		owner = c;
	}

    @Override
	public void onClick(DialogInterface dialog, int i) {
        Uri uri = Uri.parse("market://details?id=com.google.zxing.client.android");
        Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
        try {
        	// The intent goes through the host's context, so that context has to be set before a
        	// button can be clicked.
        	owner.context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) { // if no Android Market exists...
        	Logger.logErrorMessage("DrasaVia", "Android Market is not installed; cannot install Barcode Scanner");
        }
	}
}
