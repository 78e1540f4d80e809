/*
 * Dialog button handler that dismisses the dialog on any button press, without consulting the
 * index.
 */
package com.drasavia.drawing2;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
	final AST activity;
	
	DialogDismissListener(AST am)
	{
		activity=am;
	}
	
	  public void onClick(DialogInterface dialogInterface,int i)
	  {
	      dialogInterface.dismiss();	    	  
	  }
}
