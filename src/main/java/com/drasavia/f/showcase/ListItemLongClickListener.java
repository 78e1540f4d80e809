/*
 * On a long press, records the position as the current item, stops the slideshow and then goes
 * through the same AFLS.onItemSelected path as a plain tap.
 */
package com.drasavia.f.showcase;

import android.view.View;
import android.widget.AdapterView;

class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AFLS activity;

    ListItemLongClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        AFLS.currentItemIndex = position;
        this.activity.stopSlideshow();
        this.activity.onItemSelected(parent, view, position, id);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
