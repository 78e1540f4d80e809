/*
 * Dialog button handler that dismisses the dialog whatever button id it receives.
 */
package com.drasavia.drawing2;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener
{
	final AST activity;
	
	AlertDismissListener(AST am)
	{
		activity=am;
	}
	
    public void onClick(DialogInterface dialog, int id) 
    {
       dialog.dismiss();
    }
}
