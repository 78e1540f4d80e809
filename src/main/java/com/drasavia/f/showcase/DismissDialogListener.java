/*
 * Button listener that only closes the dialog it belongs to.
 */
package com.drasavia.f.showcase;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final AFLS activity;

    DismissDialogListener(AFLS activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
