/*
 * Sets the try-on image to the preset background at the tapped position. The position must be a
 * valid index into AFLS.backgroundIds, and it is also stored in APSC.clickCount.
 */
package com.drasavia.f.showcase;

import android.view.View;
import android.widget.AdapterView;

import com.drasavia.showcase.APSC;

class PresetItemClickListener implements AdapterView.OnItemClickListener {
    final AFLS activity;
 
    PresetItemClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AFLS.tryOnImage.setImageResource(AFLS.backgroundIds[position]);
        AFLS.tryOnImage.invalidate();
        APSC.clickCount = position;
    }
}
