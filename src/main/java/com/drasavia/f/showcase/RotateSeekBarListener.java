/*
 * Seek bar listener on an AFLS screen that turns user moves into a rotation angle and applies it
 * to the selected item. The two tracking callbacks do nothing.
 */
package com.drasavia.f.showcase;

import android.widget.SeekBar;

import com.drasavia.showcase.APSC;

class RotateSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AFLS activity;

    RotateSeekBarListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code is skipped. A user value is used unchanged for both rotationAngle
        // and APSC.elevation, then applied through replace or refresh.
        if (fromUser) {
            AFLS.rotationAngle = progress;
            // Example: dragging to 45 sets both AFLS.rotationAngle and APSC.elevation to 45 before
            // the item is updated.
            APSC.elevation = AFLS.rotationAngle;
            if (AFLS.replaceMode) {
                AFLS.replaceSelectedItem();
            } else {
                this.activity.refreshItemScale();
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
