/*
 * Dialog button handler that ignores the click. It keeps the host reference it was given.
 */
package com.drasavia.barcode;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	  final ScannerHost owner;
	  
	  NoOpClickListener(ScannerHost c) {
	    owner = c;
	  }

	  @Override
	  public void onClick(DialogInterface dialog, int i) {
	    // do nothing
	  }
	}
