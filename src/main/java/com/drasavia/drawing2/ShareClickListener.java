/*
 * Button handler that ends a crop on an AST screen: it shares the result through the general share
 * path and closes the confirm frame.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.showcase.APSC;

class ShareClickListener implements View.OnClickListener
{
	final AST activity;
	
	ShareClickListener(AST am)
	{
		activity=am;
	}
	
	/**
	 * Same steps as the Instagram path, but counts a general share and calls shareImage.
	 */
	public void onClick(View v) 
	{
		// This path raises sharedOtherSocialMedia; the Instagram path raises sharedInstagram
		// instead.
		APSC.sharedOtherSocialMedia++;
		APSC.tryOnCount--;
		APSC.coinsUsed++;
		AST.topFrame.removeView(activity.overlayView);
		AST.topFrame.invalidate();
		activity.saveTryOnImage();
		activity.shareImage();
		AST.cropConfirmFrame.setVisibility(View.GONE);
    	APSC.isRotating=false;
	}
}
