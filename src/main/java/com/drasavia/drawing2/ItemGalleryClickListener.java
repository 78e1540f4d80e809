/*
 * Button handler that starts picking a foreground item image, with the same shared-state changes
 * as the item camera handler.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

class ItemGalleryClickListener implements View.OnClickListener
{
	final AST activity;
	
    ItemGalleryClickListener(AST am)
    {
        activity=am;	    	
    }

    /**
     * Mode 4 matches mode 3, but the user picks the image instead of taking it with the camera.
     */
    public void onClick(View v) 
    {
  	      AST.pickedCount++; 
    	  AST.mode=4;
    	  activity.pickImage();
    	  activity.resetBounds();
    	  APSC.isLoggedIn=false;
	      // Unlike modes 1 and 2, the main layout background is not set to white here.
	      activity.setPhotoChooserVisible(false);
	      AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_foreground);
	      APSC.isPremium=true;
    }

}
