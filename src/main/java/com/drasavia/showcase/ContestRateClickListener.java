/*
 * Opens the app's store page for rating when a dialog button is pressed, by building a VIEW intent
 * whose URI ends with APSC.packageName.
 */
package com.drasavia.showcase;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drasavia.util.Logger;

class ContestRateClickListener implements DialogInterface.OnClickListener
{
    final ContestActivity activity;
    
    ContestRateClickListener(ContestActivity contestActivity)
    {
        this.activity = contestActivity;
    }
  
    /**
     * The same action runs for any button, because the button index is ignored.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        Uri uri = Uri.parse("market://details?id=" + APSC.packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        
        try
        {
            activity.startActivity(intent);
            return;
        }
        catch (ActivityNotFoundException e)
        {
            // startActivity throws ActivityNotFoundException when no installed app handles that
            // URI scheme; the error is only logged, and nothing opens.
            Logger.logErrorMessage("DrasaVia", "Android Market is not installed, can not rate app.");
        }
    }
}
