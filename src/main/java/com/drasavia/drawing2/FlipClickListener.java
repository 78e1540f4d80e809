/*
 * Button handler bound to one AST screen. It keeps no state of its own, so repeated clicks each
 * pass straight through.
 */
package com.drasavia.drawing2;

import android.view.View;

class FlipClickListener implements View.OnClickListener
{
	final AST activity;
	
	FlipClickListener(AST am)
	{
		activity=am;
	}
	
	/**
	 * Each click calls invertImage on the activity and nothing else.
	 */
	public void onClick(View view) 
	{
	      activity.invertImage();
	}     
}
