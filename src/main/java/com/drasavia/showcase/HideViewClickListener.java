package com.drasavia.showcase;

import android.view.View;

class HideViewClickListener implements View.OnClickListener
{
    final ContestActivity activity;
    
    HideViewClickListener(ContestActivity paramShowcaseActivity)
    {
        this.activity = paramShowcaseActivity;
    }
  
    /**
     * 4 is View.INVISIBLE, so the panel keeps its layout space. A click while it is already hidden
     * does nothing.
     */
    public void onClick(View paramView)
    {
        if (activity.detailLayout.getVisibility() == 0)
            activity.detailLayout.setVisibility(4);
    }
}
