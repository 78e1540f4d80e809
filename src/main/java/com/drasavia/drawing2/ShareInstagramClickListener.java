/*
 * Button handler that ends a crop on an AST screen: it shares the result to Instagram and closes
 * the confirm frame.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.showcase.APSC;

class ShareInstagramClickListener implements View.OnClickListener
{
	final AST activity;
	
	ShareInstagramClickListener(AST am)
	{
		activity=am;
	}
	
	/**
	 * Counts one Instagram share and spends one try-on. The overlay is removed and the frame
	 * redrawn before saving and sharing.
	 */
	public void onClick(View v) 
	{
		APSC.sharedInstagram++;
		APSC.tryOnCount--;
		APSC.coinsUsed++;
		AST.topFrame.removeView(activity.overlayView);
		AST.topFrame.invalidate();
		activity.saveTryOnImage();
		activity.shareToInstagram();
		AST.cropConfirmFrame.setVisibility(View.GONE);
    	// Clearing isRotating ends the state that CropClickListener set.
    	APSC.isRotating=false;
	}
}
