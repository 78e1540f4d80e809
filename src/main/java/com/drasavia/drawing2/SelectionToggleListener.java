/*
 * Toggles the front/back button between its background and foreground icons, flipping
 * APSC.isPremium to match; switching to foreground also shows the rotate seek bar on top.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

class SelectionToggleListener implements View.OnClickListener
{
	final AST activity;
	
	SelectionToggleListener(AST am)
	{
		activity=am;
	}
	
	public void onClick(View v) 
	{
		if(APSC.isPremium)	 
		{
           AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_background);
           APSC.isPremium=false;
		}
		else
		{
           AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_foreground);
           APSC.isPremium=true;
           activity.rotateSeekBar.setVisibility(View.VISIBLE);
           activity.rotateSeekBar.bringToFront();
		}
        // Forces the button to redraw with its new icon.
        AST.frontBackButton.invalidate(); 
	}
}
