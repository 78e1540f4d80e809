/*
 * Toggles the slideshow of an AFLS activity from a tap, choosing between start and stop by the
 * static AFLS.slideshowRunning flag instead of any state of its own.
 */
package com.drasavia.f.showcase;

import android.view.View;

import com.drasavia.showcase.APSC;

class SlideshowClickListener implements View.OnClickListener {
    final AFLS activity;

    SlideshowClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Starting the slideshow counts as a play; stopping it does not.
        if (!AFLS.slideshowRunning) {
            ++APSC.playApp;
            this.activity.startSlideshow();
        } else {
            this.activity.stopSlideshow();
        }

    }
}
