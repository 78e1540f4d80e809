package com.drasavia.showcase;

import android.view.View;

class HideViewClickListener implements View.OnClickListener
{
    final ContestActivity activity;
    
    HideViewClickListener(ContestActivity contestActivity)
    {
        this.activity = contestActivity;
    }
  
    /**
     * 4 is View.INVISIBLE, so the panel keeps its layout space. A click while it is already hidden
     * does nothing.
     */
    public void onClick(View view)
    {
        if (activity.detailLayout.getVisibility() == 0)
            activity.detailLayout.setVisibility(4);
    }
}
