package com.drasavia.drawing;

import android.view.ScaleGestureDetector;

import com.drasavia.f.showcase.AFLS;
import com.drasavia.showcase.APSC;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
{
    final DrawingView drawingView;
    
    ScaleListener(DrawingView drawingView)
    {
        this.drawingView = drawingView;
    }
    
	@Override
	public boolean onScale(ScaleGestureDetector detector) 
	{
		// Scale accumulates across gestures and is clamped to 0.1 to 5. For example, 4.0 times 1.5
		// gives 6.0, which is held at 5.0. The value is published through APSC.scaleValue before the
		// transform is applied.
		drawingView.scaleFactor *= detector.getScaleFactor();
		drawingView.scaleFactor = Math.max(0.1f, Math.min(drawingView.scaleFactor, 5.0f));
		APSC.scaleValue = drawingView.scaleFactor;
		
		AFLS.applySelectedTransform();
		
		return true;
	}
}
