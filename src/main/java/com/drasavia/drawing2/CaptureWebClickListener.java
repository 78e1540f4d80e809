/*
 * Button handler that switches an AST screen to capturing a web page.
 */
package com.drasavia.drawing2;

import android.view.View;

class CaptureWebClickListener implements View.OnClickListener
{
	final AST activity;
	
    CaptureWebClickListener(AST am)
    {
        activity=am;	    	
    }
    
    /**
     * Mode 5 only sets the mode and leaves all other changes to captureWebView.
     */
    public void onClick(View v) 
    {
  	      // Unlike the photo handlers, it neither raises pickedCount nor changes isPremium.
  	      AST.mode=5;
	      activity.captureWebView();
    }
}
