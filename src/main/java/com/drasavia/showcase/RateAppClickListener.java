/*
 * Dialog button handler that opens the store listing for APSC.packageName through a market: URI,
 * whichever button was pressed.
 */
package com.drasavia.showcase;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drasavia.util.Logger;

class RateAppClickListener implements DialogInterface.OnClickListener {
	final ScoreboardActivity panel;
	
	RateAppClickListener(final ScoreboardActivity activity) {
		this.panel = activity;
	}
	
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
      final Uri uri = Uri.parse("market://details?id=" + APSC.packageName);
      final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      try {
        panel.startActivity(intent);
      } catch (final ActivityNotFoundException e) {
        Logger.logErrorMessage("DrasaVia", "Android Market is not installed, can not rate app.");
      }
    }
  }
