/*
 * On a tap, records the position as AFLS.currentItemIndex, stops the slideshow, then lets
 * AFLS.onItemSelected handle the selection.
 */
package com.drasavia.f.showcase;

import android.view.View;
import android.widget.AdapterView;

class ListItemSelectListener implements AdapterView.OnItemClickListener {
    final AFLS activity;

    ListItemSelectListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AFLS.currentItemIndex = position;
        this.activity.stopSlideshow();
        this.activity.onItemSelected(parent, view, position, id);
    }
}
