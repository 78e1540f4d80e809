/*
 * Dialog button listener that dismisses the dialog it is called for, whatever button id it
 * receives, and does nothing else.
 */
package com.drasavia.showcase;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener
{
    final FittingRoomActivity activity;
    
    DismissDialogClickListener(FittingRoomActivity fittingRoomActivity)
    {
        this.activity = fittingRoomActivity;
    }

    public void onClick(DialogInterface dialog, int id)
    {
        dialog.dismiss();
    }
}
