/*
 * Button handler that starts a camera background photo on an AST screen and switches the shared
 * AST and APSC statics to background editing.
 */
package com.drasavia.drawing2;

import android.graphics.Color;
import android.view.View;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

class BackgroundCameraClickListener implements View.OnClickListener
{
	final AST activity;
	
    BackgroundCameraClickListener(AST am)
    {
        activity=am;	    	
    }
    /**
     * Mode 1 takes a camera photo for APSC.userBackgroundImage, hides the URL frame, sets a white
     * background and puts the front/back button in background state.
     */
    public void onClick(View v) 
    {
  	      // pickedCount rises once per click, before captureImage runs and whatever it then does.
  	      AST.pickedCount++; 
  	      AST.mode=1;
  	      activity.captureImage(APSC.userBackgroundImage);
  	      activity.resetBounds();
  	      activity.setPhotoChooserVisible(false);
	      AST.mainLayout.setBackgroundColor(Color.WHITE);
	      AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_background);
	      // isPremium false goes with modes 1 and 2; modes 3 and 4 set it true.
	      APSC.isPremium=false;
    }
}
