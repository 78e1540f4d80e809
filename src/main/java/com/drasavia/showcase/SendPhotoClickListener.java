/*
 * On a tap, hides the contest detail panel if it is showing and then calls the activity's
 * sendPhotoByEmail, so the panel is already out of the way when sending begins.
 */
package com.drasavia.showcase;

import android.view.View;

class SendPhotoClickListener implements View.OnClickListener
{
    final ContestActivity activity;
    
    SendPhotoClickListener(ContestActivity contestActivity)
    {
        this.activity = contestActivity;
    }
  
    /**
     * sendPhotoByEmail runs on every click, whether or not the panel was showing.
     */
    public void onClick(View view)
    {
        if (activity.detailLayout.getVisibility() == View.VISIBLE)
            activity.detailLayout.setVisibility(View.INVISIBLE);

        activity.sendPhotoByEmail();
    }
}
