/*
 * Closes the dialog on any button press; neither the held activity nor the button index is ever
 * used.
 */
package com.drasavia.f.showcase;

import android.content.DialogInterface;

class TitleDialogDismissListener implements DialogInterface.OnClickListener {

    final AFLS activity;

    TitleDialogDismissListener(AFLS activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
