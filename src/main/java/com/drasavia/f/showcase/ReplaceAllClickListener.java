/*
 * Dialog button handler that turns AFLS.replaceMode off before dismissing. The flag is static, so
 * the choice outlives the dialog and applies to later seek bar changes.
 */
package com.drasavia.f.showcase;

import android.content.DialogInterface;

class ReplaceAllClickListener implements DialogInterface.OnClickListener {
    final AFLS activity;

    ReplaceAllClickListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With replace mode off, seek bar changes go to refreshItemScale instead of
        // replaceSelectedItem.
        AFLS.replaceMode = false;
        dialog.dismiss();
    }
}
