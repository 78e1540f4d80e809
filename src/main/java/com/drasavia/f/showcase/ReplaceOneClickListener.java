/*
 * Dialog button handler that turns AFLS.replaceMode on before dismissing. The static flag stays
 * set after the dialog closes and steers later seek bar changes.
 */
package com.drasavia.f.showcase;

import android.content.DialogInterface;

class ReplaceOneClickListener implements DialogInterface.OnClickListener {
    final AFLS activity;

    ReplaceOneClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With replace mode on, seek bar changes go through replaceSelectedItem.
        AFLS.replaceMode = true;
        dialog.dismiss();
    }
}
