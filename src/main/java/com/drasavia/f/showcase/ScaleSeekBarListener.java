/*
 * Maps the scale seek bar to APSC.scaleValue and applies it right away.
 */
package com.drasavia.f.showcase;

import android.widget.SeekBar;

import com.drasavia.showcase.APSC;

class ScaleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AFLS activity;

    ScaleSeekBarListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count; progress set from code changes nothing here.
        if (fromUser) {
            AFLS.defaultScalePercent = progress;
            // The scale is progress / 100 with a floor of 0.1. Progress 50 gives 0.5, and progress 5
            // gives 0.1.
            APSC.scaleValue = AFLS.defaultScalePercent / 100.0F > 0.1F ? AFLS.defaultScalePercent / 100.0F : 0.1F;
            // replaceMode, set by EditMenuItemClickListener, decides whether the selected item is
            // replaced or the item scale is refreshed.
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
