/*
 * Button handler on an AFLS screen that shares the current snapshot to Instagram and then leaves
 * crop mode. It resets the overlay, hides the confirm layout, clears APSC.isScaling and shows the
 * item gallery.
 */
package com.drasavia.f.showcase;

import android.view.View;

import com.drasavia.showcase.APSC;
import com.drasavia.showcase.PathUtils;

class InstagramShareClickListener implements View.OnClickListener {
    final AFLS activity;

    InstagramShareClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Counts the share and tags the current item as shared. It saves and records before
        // sharing, then closes the crop panel and shows the gallery again.
        ++AFLS.instagramClickCount;
        ++APSC.sharedInstagram;
        // getTagKey supplies the key added to APSC.sharedList for this share, once per click.
        APSC.sharedList.add(PathUtils.getTagKey());
        this.activity.saveSnapshot();
        this.activity.recordSaveClick();
        this.activity.shareToInstagram();
        AFLS.overlayView.reset();
        AFLS.confirmCropLayout.setVisibility(View.GONE);
        APSC.isScaling = false;
        this.activity.itemGallery.setVisibility(View.VISIBLE);

    }
}
