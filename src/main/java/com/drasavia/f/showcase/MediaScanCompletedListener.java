/*
 * Takes the media scanner's result for a saved file, stores its content Uri in shared APSC state,
 * and sets AFLS's static pin button to that image.
 */
package com.drasavia.f.showcase;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.drasavia.showcase.APSC;

class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final AFLS activity;

    MediaScanCompletedListener(AFLS activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        APSC.photoUri = uri;
        AFLS.pinButton.setImageUri(APSC.photoUri);
        // The pin listener is attached only after the Uri is stored, so pinning uses the scanned
        // image.
        AFLS.pinButton.setListener(activity.pinListener);
    }
}
