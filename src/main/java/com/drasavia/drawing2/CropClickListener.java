/*
 * Button handler that starts cropping on an AST screen by raising APSC.isRotating and adding the
 * activity's overlay view.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.showcase.APSC;

class CropClickListener implements View.OnClickListener
{
	final AST activity;
	
	CropClickListener(AST am)
	{
		activity=am;
	}
	/**
	 * APSC.isRotating is set before the overlay is added; the share and remove listeners clear
	 * it.
	 */
	public void onClick(View v) 
	{
		APSC.isRotating=true;
		activity.addOverlayView();
	}
}
