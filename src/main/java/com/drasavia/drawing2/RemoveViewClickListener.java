/*
 * Closes the crop confirmation on click: removes the overlay view from the top frame, hides the
 * confirm frame and clears APSC.isRotating.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.showcase.APSC;

class RemoveViewClickListener implements View.OnClickListener
{
	final AST activity;
	
	RemoveViewClickListener(AST am)
	{
		activity=am;
	}
	
	public void onClick(View v) 
	{
		AST.topFrame.removeView(activity.overlayView);
		AST.cropConfirmFrame.setVisibility(View.GONE);
    	APSC.isRotating=false;
	}
}
