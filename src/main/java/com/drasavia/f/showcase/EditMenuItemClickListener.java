/*
 * Runs the edit popup menu actions and sets AFLS.replaceMode. ScaleSeekBarListener reads that flag
 * to choose between replacing the selected item and rescaling.
 */
package com.drasavia.f.showcase;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.drasavia.earring.R;

class EditMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final AFLS activity;

    EditMenuItemClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Select-all is the only action that turns replaceMode off. Each single-item action turns
        // it on before acting on the selected item.
        switch (item.getItemId()) {
            case R.id.em_selectall:
                AFLS.replaceMode = false;
                break;
            case R.id.em_selectone:
                AFLS.replaceMode = true;
                break;
            case R.id.em_copypaste:
                AFLS.replaceMode = true;
                this.activity.duplicateSelectedItem();
                break;
            case R.id.em_removeone:
                AFLS.replaceMode = true;
                AFLS.removeSelectedItem();
                break;
            case R.id.em_removeall:
                // Remove-all resets the fitting first and only then returns to single-item mode.
                this.activity.resetFitting();
                AFLS.replaceMode = true;
                break;
            // After the flip, this case falls through to the break in default.
            case R.id.em_flipbackground:
                this.activity.flipBackground();
            default:
                break;
            case R.id.em_showseekbars:
                // seekBarsVisible records whether the seek bars are shown; each selection shows or
                // hides both together.
                if (!this.activity.seekBarsVisible) {
                    this.activity.scaleSeekBar.setVisibility(View.VISIBLE);
                    this.activity.scaleSeekBar.bringToFront();
                    this.activity.rotateSeekBar.setVisibility(View.VISIBLE);
                    this.activity.rotateSeekBar.bringToFront();
                    this.activity.seekBarsVisible = true;
                } else {
                    this.activity.scaleSeekBar.setVisibility(View.GONE);
                    this.activity.rotateSeekBar.setVisibility(View.GONE);
                    this.activity.seekBarsVisible = false;
                }
        }

        // Every item, known or not, is reported as handled.
        return true;
    }
}
