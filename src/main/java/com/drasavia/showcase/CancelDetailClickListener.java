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
     * 0 is View.VISIBLE and 4 is View.INVISIBLE, so the panel and grid are hidden but keep their
     * layout space. Focus then returns to the web view.
     */
    public void onClick(View view)
    {
        if (activity.detailLayout.getVisibility() == 0)
            activity.detailLayout.setVisibility(4);
        
        if (ContestActivity.gridView.getVisibility() == 0)
            ContestActivity.gridView.setVisibility(4);
    
        activity.webView.requestFocus();
    }
}
