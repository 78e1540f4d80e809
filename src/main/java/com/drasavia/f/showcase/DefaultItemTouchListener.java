/*
 * Touch handler for an AFLS screen. It stores the touched view in AFLS.selectedItemId and
 * AFLS.selectedItem and its tag in APSC.currentStyle, all shared statics.
 */
package com.drasavia.f.showcase;

import android.view.MotionEvent;
import android.view.View;

import com.drasavia.showcase.APSC;
import com.drasavia.view.VR;

class DefaultItemTouchListener implements View.OnTouchListener {
    final AFLS activity;

    DefaultItemTouchListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch makes this view the selected item. The tag must be a String and the view a
        // VR, or the casts throw. Returning false leaves the touch to other handlers.
        AFLS.selectedItemId = view.getId();
        APSC.currentStyle = (String) view.getTag();
        AFLS.selectedItem = (VR) view;
        // Only the newly selected view is asked to redraw; the one selected before is not
        // invalidated here.
        AFLS.selectedItem.invalidate();
        return false;
    }
}
