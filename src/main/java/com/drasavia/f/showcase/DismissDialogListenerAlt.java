package com.drasavia.f.showcase;

import android.content.DialogInterface;

class DismissDialogListenerAlt implements DialogInterface.OnClickListener {

    final AFLS activity;

    DismissDialogListenerAlt(AFLS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
