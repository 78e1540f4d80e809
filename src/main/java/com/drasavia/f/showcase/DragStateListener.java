/*
 * Stops the AFLS slideshow as soon as any drag event reaches the view.
 */
package com.drasavia.f.showcase;

import android.view.DragEvent;
import android.view.View;

class DragStateListener implements View.OnDragListener {
    final AFLS activity;

    DragStateListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        this.activity.stopSlideshow();
        // Returning false means that, from the drag-start event on, this view gets no further
        // events for that drag.
        return false;
    }
}
