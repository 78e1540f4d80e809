/*
 * Wraps one call to the held activity's advanceSlideshow in a Runnable, so each run moves the
 * slideshow forward one step.
 */
package com.drasavia.f.showcase;

class SlideshowTickRunnable implements Runnable {
    final AFLS activity;

    SlideshowTickRunnable(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Lets a handler or a view post a call to AFLS.advanceSlideshow.
        this.activity.advanceSlideshow();
    }
}
