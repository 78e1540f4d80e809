/*
 * Button handler that starts picking a background image on an AST screen, with the same
 * shared-state changes as the camera handler.
 */
package com.drasavia.drawing2;

import android.graphics.Color;
import android.view.View;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

class BackgroundGalleryClickListener implements View.OnClickListener
{
	final AST activity;
	
    BackgroundGalleryClickListener(AST am)
    {
        activity=am;	    	
    }

    /**
     * Mode 2 matches mode 1, but the user picks the image instead of taking it with the camera.
     */
    public void onClick(View v) 
    {
	      AST.pickedCount++; 
    	  AST.mode=2;
    	  // pickImage takes no target, unlike captureImage, which is given
    	  // APSC.userBackgroundImage.
    	  activity.pickImage();
    	  activity.resetBounds();
	      activity.setPhotoChooserVisible(false);
	      AST.mainLayout.setBackgroundColor(Color.WHITE);
	      AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_background);
	      APSC.isPremium=false;
    }

}
