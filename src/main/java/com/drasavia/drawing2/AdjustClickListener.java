/*
 * Click handler that starts an adjust step on the AST activity: it bumps and decrements APSC
 * counters, sets isAdjusting before onCaptureDone runs so that call sees it true, selects the
 * foreground icon, then shows the rotate seek bar at 180 with previousRotation reset to zero.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

class AdjustClickListener implements View.OnClickListener 
{
	final AST activity;
	
	AdjustClickListener(AST am)
	{
		activity=am;
	}
	public void onClick(View v) 
	{
			APSC.tryTheLookUsed++;
			APSC.tryOnCount--;
			APSC.coinsUsed++;
			AST.isAdjusting=true;
		    activity.onCaptureDone();
		    AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_foreground);
		    APSC.isPremium=true;
			activity.rotateSeekBar.setProgress(180);
			AST.previousRotation=0.00F;
			activity.rotateSeekBar.setVisibility(View.VISIBLE);
			activity.rotateSeekBar.bringToFront();
	}
}
