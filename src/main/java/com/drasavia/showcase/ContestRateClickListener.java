package com.drasavia.showcase;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.drasavia.util.Logger;

class ContestRateClickListener implements DialogInterface.OnClickListener
{
    final ContestActivity activity;
    
    ContestRateClickListener(ContestActivity paramShowcaseActivity)
    {
        this.activity = paramShowcaseActivity;
    }
  
    /**
     * The same action runs for any button, because the button index is ignored.
     */
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        Uri uri = Uri.parse("market://details?id=" + APSC.packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        
        try
        {
            activity.startActivity(intent);
            return;
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
            Logger.logErrorMessage("DrasaVia", "Android Market is not installed, can not rate app.");
        }
    }
}
