package com.drasavia.showcase;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drasavia.util.Logger;

class RateWebClickListener implements DialogInterface.OnClickListener {
	final WebCouponActivity owner;
	RateWebClickListener(WebCouponActivity activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same store link as the item screen; a missing store app is logged instead of crashing.
		Uri uri = Uri.parse("market://details?id=" + APSC.packageName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			owner.startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e) {
			Logger.logErrorMessage("Showcase", "Android Market is not installed, can not rate app.");
		}
	}
}
