/*
 * Button handler on an AFLS screen that shares the snapshot through a general share, then leaves
 * crop mode the same way the Instagram handler does.
 */
package com.drasavia.f.showcase;

import android.view.View;

import com.drasavia.showcase.APSC;

class ShareChooserClickListener implements View.OnClickListener {
    final AFLS activity;

    ShareChooserClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Counts the share and shares the snapshot, then restores the same view state as
        // ResetPanelClickListener.
        ++AFLS.shareClickCount;
        ++APSC.sharedOtherSocialMedia;
        // Unlike the Instagram handler, it does not save a snapshot, record a save click or add to
        // APSC.sharedList first.
        this.activity.shareSnapshot();
        AFLS.overlayView.reset();
        AFLS.confirmCropLayout.setVisibility(View.GONE);
        APSC.isScaling = false;
        this.activity.itemGallery.setVisibility(View.VISIBLE);

    }
}
