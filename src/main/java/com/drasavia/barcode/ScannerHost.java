/*
 * Shared base for the barcode classes: it keeps the activity, builds intents aimed at the scanner
 * app's package, and checks whether any activity can take them. Subclasses call buildIntent, then
 * isScannerInstalled, then either start the intent or call showInstallDialog.
 */
package com.drasavia.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * An activity that hands work to the Barcode Scanner app by intents; offers to install the app
 * when no activity takes the intent.
 */
public class ScannerHost {

	static final String SCANNER_PACKAGE = "com.google.zxing.client.android";

	final Activity context;

	public ScannerHost(Activity activity) {
		context = activity;
	}

	Intent buildIntent(String action) {
		// The action is the package name plus a suffix, so "SCAN" becomes the package name
		// followed by ".SCAN".
		Intent intent = new Intent(SCANNER_PACKAGE + "." + action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage limits resolution to the scanner app, so isScannerInstalled finds no activity
		// when that app is absent.
		intent.setPackage(SCANNER_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		return intent;
	}

	boolean isScannerInstalled(Intent intent) {
		List<ResolveInfo> activities = context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// A null list is treated like an empty one: no handler, so callers show the install
		// dialog.
		return activities != null && !activities.isEmpty();
	}

	AlertDialog showInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Install Barcode Scanner?");
		builder.setMessage("This application requires Barcode Scanner. Would you like to install it?");
		builder.setPositiveButton("Yes", new InstallScannerListener(this));
		builder.setNegativeButton("No", new NoOpClickListener(this));
		return builder.show();
	}
}
