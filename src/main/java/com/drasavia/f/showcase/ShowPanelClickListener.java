/*
 * Shows AFLS.selectPhotoLayout, redraws it and raises it above its siblings. It also clears
 * backgroundSwitched, and HidePanelClickListener hides the panel again.
 */
package com.drasavia.f.showcase;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
    final AFLS activity;

    ShowPanelClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AFLS.backgroundSwitched = false;
        AFLS.selectPhotoLayout.setVisibility(View.VISIBLE);
        AFLS.selectPhotoLayout.invalidate();
        AFLS.selectPhotoLayout.bringToFront();
    }
}
