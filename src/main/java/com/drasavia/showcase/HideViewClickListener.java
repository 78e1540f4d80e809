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
     * The panel is made INVISIBLE, so it keeps its layout space. A click while it is already hidden
     * does nothing.
     */
    public void onClick(View view)
    {
        if (activity.detailLayout.getVisibility() == View.VISIBLE)
            activity.detailLayout.setVisibility(View.INVISIBLE);
    }
}
