/*
 * Cycles the brush through three finger modes on each click, 1 to 2 to 3 and back to 1, swapping
 * the button icon and pushing the matching width (32, 64 or 96) to the drawing view.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.earring.R;

class FingerToggleListener implements View.OnClickListener 
{
	final AST activity;
	
	FingerToggleListener(AST am)
	{
		activity=am;
	}
	public void onClick(View v) 
	{
		// A fingerMode outside 1 to 3 matches no branch, so only the redraw and the push of the
		// unchanged width run.
		if(AST.fingerMode==2)
	    {
		   AST.fingerMode=3;
		   AST.cleanWidthButton.setBackgroundResource(R.drawable.selectable_icon_finger3);
		   AST.strokeWidth=96;
	    }
		else
		if(AST.fingerMode==3)
		{
		   AST.fingerMode=1;
		   AST.cleanWidthButton.setBackgroundResource(R.drawable.selectable_icon_finger1);
		   AST.strokeWidth=32;
		}
		else
		if(AST.fingerMode==1)
		{
		   AST.fingerMode=2;
		   AST.cleanWidthButton.setBackgroundResource(R.drawable.selectable_icon_finger2);
		   AST.strokeWidth=64;
		}
		AST.cleanWidthButton.invalidate();
		activity.itemView.setStrokeW(AST.strokeWidth);
	}
}
