/*
 * Button handler on an AFLS screen that picks a background photo from the gallery, counts it in
 * AFLS.photosUsedCount and APSC.usedPhotos, and spends one try-on and one coin.
 */
package com.drasavia.f.showcase;

import android.view.View;

import com.drasavia.showcase.APSC;

class AlbumPhotoClickListener implements View.OnClickListener {
    final AFLS activity;

    AlbumPhotoClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Gallery background: the same bookkeeping as the camera path, except that imageLoadCount
        // is set to 101.
        ++AFLS.photosUsedCount;
        ++APSC.usedPhotos;
        this.activity.pickPhotoFromGallery();
        AFLS.imageLoadCount = 101;
        AFLS.productVisible = false;
        // resetPositions runs after the load has started and before the panel is hidden.
        this.activity.resetPositions();
        --APSC.tryOnCount;
        ++APSC.coinsUsed;
        AFLS.selectPhotoLayout.setVisibility(View.GONE);
    }
}
