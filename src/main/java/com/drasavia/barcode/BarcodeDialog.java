/*
 * show builds an ENCODE intent carrying the type and the text, starts it when some activity
 * resolves it, and otherwise offers the install dialog from ScannerHost.
 */
package com.drasavia.barcode;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows a text as a QR code on screen through the Barcode Scanner app.
 */
public class BarcodeDialog extends ScannerHost {

	public BarcodeDialog(Activity activity) {
		super(activity);
	}

	public void show(CharSequence text, CharSequence type) {
		Intent intent = buildIntent("ENCODE");
		intent.putExtra("ENCODE_TYPE", type);
		intent.putExtra("ENCODE_DATA", text);
		if (isScannerInstalled(intent)) {
			context.startActivity(intent);
		} else {
			showInstallDialog();
		}
	}
}
