/*
 * Button handler that starts a camera photo of a foreground item and switches the shared statics
 * to foreground editing.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

class ItemCameraClickListener implements View.OnClickListener
{
	final AST activity;
	
    ItemCameraClickListener(AST am)
    {
        activity=am;	    	
    }
    
    /**
     * Mode 3 takes a camera photo for APSC.userForegroundImage and leaves the front/back button in
     * foreground state, unlike modes 1 and 2.
     */
    public void onClick(View v) 
    {
  	      AST.pickedCount++; 
  	      AST.mode=3;
  	       activity.captureImage(APSC.userForegroundImage);
  	       activity.resetBounds();
  		   // isLoggedIn is cleared by modes 3 and 4; modes 1 and 2 leave it unchanged.
  		   APSC.isLoggedIn=false;
  	       activity.setPhotoChooserVisible(false);
  	       AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_foreground);
  	       APSC.isPremium=true;
    }

}
