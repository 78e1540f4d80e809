/*
 * Clears the overlay, hides the crop confirmation panel, ends scaling mode and shows the item
 * gallery again.
 */
package com.drasavia.f.showcase;

import android.view.View;

import com.drasavia.showcase.APSC;

class ResetPanelClickListener implements View.OnClickListener {
    final AFLS activity;

    ResetPanelClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AFLS.overlayView.reset();
        AFLS.confirmCropLayout.setVisibility(View.GONE);
        APSC.isScaling = false;
        this.activity.itemGallery.setVisibility(View.VISIBLE);

    }
}
