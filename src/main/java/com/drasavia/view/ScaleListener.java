package com.drasavia.view;

import android.view.ScaleGestureDetector;

import com.drasavia.drawing2.AST;
import com.drasavia.showcase.APSC;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final TouchZoomView owner;
	ScaleListener(TouchZoomView owner){
		this.owner = owner;
	}
	@Override
   public boolean onScale(ScaleGestureDetector detector) {
        // The factor builds up across gestures and is clamped to 0.5 to 5.0. For example, 4.0 ×
        // 1.5 = 6.0 becomes 5.0.
        owner.scaleFactor *= detector.getScaleFactor();
        // Don't let the object get too small or too large.
        owner.scaleFactor = Math.max(0.5f, Math.min(owner.scaleFactor, 5.0f));
    	// Premium mode drives APSC.previewScale. Otherwise the factor goes to APSC.backgroundScale.
    	if (APSC.isPremium){
    		APSC.previewScale = owner.scaleFactor;
    		AST.updatePreviewView();
    	} else {
    		APSC.backgroundScale = owner.scaleFactor;
    		AST.updateBackgroundView();
    	}
        return true;
    }
}
