package com.drasavia.showcase;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drasavia.util.Logger;

class RateClickListener implements DialogInterface.OnClickListener {
	final ASCI owner;
	RateClickListener(ASCI showcaseItemActivity) {
		owner = showcaseItemActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The market: scheme needs a store app; without one, startActivity throws
		// ActivityNotFoundException, which is logged so the activity does not crash.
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
