/*
 * Starts a QR-only scan through the scanner app, and turns the activity result that the caller
 * passes to parseResult into a BarcodeResult.
 */
package com.drasavia.barcode;

import android.app.Activity;
import android.content.Intent;

/**
 * Scans a QR code with the Barcode Scanner app and reads its answer.
 */
public class BarcodeScanner extends ScannerHost {

	/**
	 * parseResult accepts only this code, so startScan must be given it for the answer to be read
	 * back.
	 */
	public static final int SCAN_REQUEST = 0x0000c0de;

	public BarcodeScanner(Activity activity) {
		super(activity);
	}

	public void startScan(int requestCode) {
		Intent intent = buildIntent("SCAN");
		intent.putExtra("SCAN_FORMATS", "QR_CODE");
		if (isScannerInstalled(intent)) {
			context.startActivityForResult(intent, requestCode);
		} else {
			showInstallDialog();
		}
	}

	/**
	 * Null only for another request code; a cancelled scan gives a result without text.
	 */
	public static BarcodeResult parseResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != SCAN_REQUEST) {
			return null;
		}
		// A non-OK result code, or OK with no data, gives the text-less result.
		if (resultCode == Activity.RESULT_OK && data != null) {
			return new BarcodeResult(data.getStringExtra("SCAN_RESULT"));
		}
		return new BarcodeResult(null);
	}
}
