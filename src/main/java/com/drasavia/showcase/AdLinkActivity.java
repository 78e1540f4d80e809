/*
 * Scans a code with BarcodeScanner and acts on the scanned text. onCreate starts the scan, and
 * onActivityResult receives the text, decodes it with BigIntCodec when it can, and passes it to
 * handleLink. Text starting with http needs a network and opens in WebCouponActivity. Any other
 * text is stored in APSC.campaign, and this activity ends with RESULT_OK. APSC.campaign is cleared
 * on create and on every result, so only the latest non-web scan is left in it.
 */
package com.drasavia.showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.drasavia.barcode.BarcodeResult;
import com.drasavia.barcode.BarcodeScanner;
import com.drasavia.util.BigIntCodec;

public class AdLinkActivity extends Activity {
	

	public void showAlert(CharSequence title,CharSequence text) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(text);
		alert.setPositiveButton("OK", new AdLinkDismissListener(this)).show();
	}

	/**
	 * Null or empty text does nothing. The http prefix also matches https links, so both open the
	 * web page.
	 */
	public void handleLink(String text) {
		
		if (!TextUtils.isEmpty(text)) {

			if (text.startsWith("http")) {
				
				if (!isNetworkAvailable()) {
					showAlert("Device is not connected to network.", "Please turn on WiFi.");
					return;
				}
				
				Intent i = new Intent(this, WebCouponActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("adinfo", text);
				startActivity(i);

			}
			else {
				APSC.campaign = text;
				this.setResult(RESULT_OK);
				this.finish();
			}

		}
	}

	/**
	 * Besides returning the answer, stores it in APSC.showsTutorial, so every network check
	 * overwrites that shared flag.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null  && activeNetworkInfo .isConnectedOrConnecting()) {
			APSC.showsTutorial = true;
			return true;
		}
		
		APSC.showsTutorial = false;
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int 	resultCode, Intent intent) {

		// Cleared before parsing, so a cancelled scan or a web link leaves no campaign from an
		// earlier scan behind.
		APSC.campaign = null;
		BarcodeResult result = BarcodeScanner.parseResult(requestCode, resultCode, intent);
		// no scan result: start scanning again
		if (result == null) {
			new BarcodeScanner(this).startScan(BarcodeScanner.SCAN_REQUEST);
		}

		if (result != null) {
			String qrcode = result.getText();
			if (!TextUtils.isEmpty(qrcode)) {
				
				// text that is not base 26 is used as it is
				try {
					qrcode = BigIntCodec.decode(qrcode);
				} catch (Exception ex) {
				}
				handleLink(qrcode);

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		new BarcodeScanner(this).startScan(BarcodeScanner.SCAN_REQUEST);
		APSC.campaign = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
