/*
 * Records each touched view as the current image in AST and APSC, returning false so the touch is
 * not consumed; the view must be an ImageView or the cast fails.
 */
package com.drasavia.drawing2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.drasavia.showcase.APSC;

class ImageTouchListener implements View.OnTouchListener
{
	final AST activity;
	
	ImageTouchListener(AST am)
	{
		activity=am;
	}

	public boolean onTouch(View v, MotionEvent ev) 
	{
		AST.lastImageId=v.getId();
        AST.currentImageView=(ImageView)v;
        APSC.activeImageId=AST.lastImageId;
        return false;
    }
}
