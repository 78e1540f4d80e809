/*
 * Dialog button handler that only dismisses the dialog; onClick does not use the AFLS it holds.
 */
package com.drasavia.f.showcase;

import android.content.DialogInterface;

class MessageDialogDismissListener implements DialogInterface.OnClickListener {

    final AFLS activity;

    MessageDialogDismissListener(AFLS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
