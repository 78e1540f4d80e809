/*
 * Closes the contest detail view on a tap. It hides the activity's detail panel and the static
 * grid, each only when it is currently visible, and then moves focus back to the activity's web
 * view.
 */
package com.drasavia.showcase;

import android.view.View;

class CancelDetailClickListener implements View.OnClickListener
{
    final ContestActivity activity;
    
    CancelDetailClickListener(ContestActivity contestActivity)
    {
        this.activity = contestActivity;
    }
  
    /**
     * The panel and grid are made INVISIBLE, so they keep their layout space. Focus then returns
     * to the web view.
     */
    public void onClick(View view)
    {
        if (activity.detailLayout.getVisibility() == View.VISIBLE)
            activity.detailLayout.setVisibility(View.INVISIBLE);
        
        // gridView is static on ContestActivity, so this acts on the one grid that every instance
        // shares.
        if (ContestActivity.gridView.getVisibility() == View.VISIBLE)
            ContestActivity.gridView.setVisibility(View.INVISIBLE);
    
        activity.webView.requestFocus();
    }
}
