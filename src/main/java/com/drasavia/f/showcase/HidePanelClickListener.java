/*
 * Hides AFLS.selectPhotoLayout when clicked; ShowPanelClickListener shows it again.
 */
package com.drasavia.f.showcase;

import android.view.View;

class HidePanelClickListener implements View.OnClickListener {
    final AFLS activity;

    HidePanelClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AFLS.selectPhotoLayout.setVisibility(View.GONE);
    }
}
