package com.drasavia.f.showcase;

import android.content.DialogInterface;

class ClearSelectionModeListener implements DialogInterface.OnClickListener {
    final AFLS activity;

    ClearSelectionModeListener(AFLS activity) {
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
