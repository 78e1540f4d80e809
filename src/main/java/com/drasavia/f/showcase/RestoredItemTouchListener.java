/*
 * Touch handler for an AFLS screen that makes each touched view the selection. The view must be a
 * VR and its tag a String; returning false lets the event go on to other handlers.
 */
package com.drasavia.f.showcase;

import android.view.MotionEvent;
import android.view.View;

import com.drasavia.showcase.APSC;
import com.drasavia.view.VR;

class RestoredItemTouchListener implements View.OnTouchListener {

    final AFLS activity;

    RestoredItemTouchListener(AFLS activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Remember the touched item and its style tag as the current selection
        AFLS.selectedItemId = v.getId();

        APSC.currentStyle = (String) v.getTag();
        AFLS.selectedItem = (VR) v;
        AFLS.selectedItem.invalidate();
        return false;
    }
}
