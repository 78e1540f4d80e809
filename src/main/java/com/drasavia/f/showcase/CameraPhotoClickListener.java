/*
 * Button handler on an AFLS screen that takes a background photo with the camera, counting it in
 * AFLS.picturesTakenCount rather than photosUsedCount.
 */
package com.drasavia.f.showcase;

import android.view.View;

import com.drasavia.showcase.APSC;

class CameraPhotoClickListener implements View.OnClickListener {
    final AFLS activity;

    CameraPhotoClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Camera background: counts the photo, takes one try-on and adds one coin used. It sets
        // imageLoadCount to 100 and hides the product and the panel.
        ++AFLS.picturesTakenCount;
        // Both AFLS photo handlers raise APSC.usedPhotos, so it totals camera and gallery photos.
        ++APSC.usedPhotos;
        this.activity.captureCameraPhoto("userbkgdimg");
        AFLS.imageLoadCount = 100;
        AFLS.productVisible = false;
        this.activity.resetPositions();
        --APSC.tryOnCount;
        ++APSC.coinsUsed;
        AFLS.selectPhotoLayout.setVisibility(View.GONE);
    }
}
