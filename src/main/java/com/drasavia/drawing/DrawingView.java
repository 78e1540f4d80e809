/*
 * Touch view that draws into an offscreen bitmap and turns single-finger drags into actions on
 * shared APSC state. Depending on APSC.isTouching and APSC.isScaling, a drag draws a straight
 * line, marks a square crop selection, or moves the selected item through AFLS. DOWN starts a
 * stroke, MOVE extends it and UP finishes it. Any event with several pointers goes to a
 * ScaleGestureDetector and then resets the stroke. Canvas size, stroke points and the selection
 * are static, so every instance shares them.
 */
package com.drasavia.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.drasavia.f.showcase.AFLS;
import com.drasavia.showcase.APSC;
import com.drasavia.util.ImageSaver;
import com.drasavia.view.VR;

public class DrawingView extends VR 
{
	/**
	 * Capped by onSizeChanged at the APSC screen sides.
	 */
	private static int canvasWidth = 0;
	private static int canvasHeight = 0;
	private static float touchX = 0.0F;
	private static float touchY = 0.0F;
	private static float startX = 0.0F;
	private static float startY = 0.0F;
	private static float endX = 0.0F;
	private static float endY = 0.0F;

	/**
	 * updateSelectionRect assigns a new Rect here rather than changing this one.
	 */
	private static Rect selectionRect = new Rect();
	private static boolean multiTouch = false;
	protected static int drawMode = 0;

	private float eventX;
	private float eventY;
	
	private Bitmap bitmap = null;
	private Canvas canvas;
    private Path path;
    private Paint paint;
	
    private ScaleGestureDetector scaleDetector;
    /**
     * Written by ScaleListener, which keeps it between 0.1 and 5.
     */
    float scaleFactor = 1.f;
	
	public DrawingView(Context context)
	{
		super(context);
		canvasWidth = APSC.screenShortSide;
		canvasHeight = APSC.screenLongSide;
		
		path = new Path();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.GREEN);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10);
		
		// Cleared so that finishStroke ignores a release with no press yet.
		APSC.gestureStarted = 0;
		
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}
	
	/**
	 * Starts a gesture. When a canvas exists the bitmap is replaced with a blank one, and
	 * APSC.gestureStarted is set so finishStroke acts on this gesture.
	 */
	private void startStroke(float x, float y) 
	{
		if(canvas != null) 
		{
			bitmap.recycle();
			bitmap = null;
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		
		APSC.gestureStarted = 1;
		selectionRect.setEmpty();
		path.reset();
		path.moveTo(x, y);
		touchX = x;
		touchY = y;
		startX = x;
		startY = y;
		endX = 0.f;
		endY = 0.f;
	}
	
    /**
     * Acts only when the last point lies strictly inside the canvas. isTouching draws a line from
     * start to end, which stays in the bitmap until the next stroke, isScaling turns the drag into
     * a crop selection, and otherwise the selected item moves to the point. Apart from a drawn
     * line or an empty selection it ends with reset.
     */
    private void finishStroke() 
    {
    	// For example, on a 720 by 1280 canvas, a release at x 0 or x 720 fails this test and only
    	// resets.
    	if (touchX > 0 && touchX < canvasWidth && touchY > 0 && touchY < canvasHeight) 
    	{
    		path.lineTo(touchX, touchY);
    		endX = touchX;
    		endY = touchY;
    	
    		// The release point is published as the anchor before the mode is chosen.
    		APSC.anchorX = (int) touchX;
			APSC.anchorY = (int) touchY;
			
    		path.reset();
    		
    		if(APSC.gestureStarted > 0)
    		{
    			if(APSC.isTouching)
    			{
    				canvas.drawLine(startX, startY, endX, endY, paint);
    				return;
    			}
    			else if (APSC.isScaling)
    			{
    			    updateSelectionRect();
    				
    				if(selectionRect == null || selectionRect.isEmpty()) return;
			        
			        canvas.drawRect(selectionRect, paint);
			        APSC.touchRect.set(selectionRect);
			        AFLS.showConfirmCrop();
    			}
    			else
    			{
    				AFLS.moveSelectedItem(touchX, touchY);
    			}
    		}
    	}
    	reset();
    }
    
    private void continueStroke(float x, float y) 
    {
	     float dx = Math.abs(x - touchX);
	     float dy = Math.abs(y - touchY);
	     // Moves under 4 pixels on both axes are ignored. From (100,100), a move to (103,102) is
	     // dropped, while a move to (104,100) curves toward the midpoint (102,100) with the old
	     // point as control.
	     if (dx >= 4 || dy >= 4) 
	     {
	        path.quadTo(touchX, touchY, (x + touchX) / 2, (y + touchY)/ 2);
	        touchX = x;
	        touchY = y;
	        endX = x;
	        endY = y;
	        
	        // In move mode the item follows the finger during the drag, not only on release.
	        if(APSC.gestureStarted > 0 && 
	        		APSC.isTouching== false && APSC.isScaling == false)
	        {
	        	AFLS.moveSelectedItem(touchX, touchY);
	        }
	     }
	}
    
    /**
     * Swaps in a blank bitmap, but only if one existed, and zeroes the stroke coordinates. Zero
     * also means "no start point" to updateSelectionRect and getStartPointX.
     */
    public void reset()
    {
		if(bitmap != null)
		{
			ImageSaver.recycleBitmap(bitmap);
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		
		touchX = 0.f;
	 	touchY = 0.f;
	 	
		startX = 0.f;
		startY = 0.f;
		
		endX = 0.f;
		endY = 0.f;
		
		selectionRect.setEmpty();
		invalidate();
	}
    
	public void updateSelectionRect()
	{
		// A start of 0, as left by reset, or a start on or past an edge gives no selection.
		if(startX <= 0 || startX >= canvasWidth || startY <= 0 || startY >= canvasHeight)
		{
			selectionRect.setEmpty();
			return;
		}
		else
		{
		    // Keeps the end point between 1 and the canvas size minus 2 on each axis.
		    if(endX < 0) endX  = 1;
		    if(endY < 0) endY  = 1;
		    if(endX > canvasWidth - 2) endX = canvasWidth - 2;
		    if(endY > canvasHeight - 2) endY = canvasHeight - 2;
		    
			float right = 0;
			float bottom = 0;
			
		    float dragWidth = Math.abs(endX - startX);
		    float dragHeight = Math.abs(endY - startY);
		    
		    // Drags shorter than 4 pixels on either axis give no selection.
		    if(Math.min(dragWidth, dragHeight) < 4)
		    {
		    	selectionRect.setEmpty();
		    	return;
		    }

	    	// The square's side is the shorter drag side. For example, start (100,200) and end
	    	// (300,260) give width 200 and height 60, so the square is Rect(100,200,160,260).
	    	right = Math.min(startX, endX);
	    	bottom = Math.min(startY, endY);

	    	// Square selection sized by the shorter side of the drag
	    	if(dragWidth > dragHeight)
	    	{
	    		right += dragHeight;
	    		bottom += dragHeight;
	    	}
	    	else
	    	{
	    		right += dragWidth;
	    		bottom += dragWidth;
	    	}
		    
		    selectionRect = new Rect((int)Math.min(startX, endX), (int)Math.min(startY, endY),
		    		(int)right, (int)bottom);
		}
	}

	/**
	 * Returns 0 when there is no usable start, such as after reset or outside the canvas;
	 * getStartPointY does the same for y.
	 */
	public int getStartPointX()
	{
		if(startX <= 0 || startX >= canvasWidth)
		{
			return 0;
		}
		else
		{
			return (int)startX;
		}
	}
 
	public int getStartPointY()
	{
		if(startY <= 0 || startY >= canvasHeight)
		{
			return 0;
		}
		else
		{
			return (int)startY;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() 
	{
		reset();
		
		ImageSaver.recycleBitmap(bitmap);
		bitmap = null;
		canvas = null;
		
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas drawCanvas) 
	{
		// The bitmap is created on the first draw if none exists yet.
		if(bitmap == null || canvas == null) 
		{
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		
		drawCanvas.drawBitmap(bitmap, 0, 0, paint);
		
		// While scaling, the selection is rebuilt from the current start and end on each draw, so
		// it follows the finger as continueStroke moves the end point.
		if(APSC.isScaling)
		{
		    updateSelectionRect();
			
			if(selectionRect == null || selectionRect.isEmpty()) return;
	        else 
	        	drawCanvas.drawRect(selectionRect, paint);
		}
	}
	
	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) 
	{
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		// The canvas never exceeds APSC.screenShortSide by APSC.screenLongSide, even when the view is larger.
		canvasWidth = newWidth > APSC.screenShortSide? APSC.screenShortSide : newWidth;
		canvasHeight = newHeight > APSC.screenLongSide? APSC.screenLongSide : newHeight;
		
		ImageSaver.recycleBitmap(bitmap);
		bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		
		// Clears stroke points that may lie outside the new bounds.
		reset();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getPointerCount() > 1) 
		{
			multiTouch = true;
			scaleDetector.onTouchEvent(event);			
			invalidate();
		}
		else
		{
			multiTouch = false;
			
			 eventX = event.getX();
			 eventY = event.getY();
			 
			 // The item under the finger is looked up again only when the event is more than 100
			 // pixels from the last release on either axis. For example, after a release at
			 // (200,200), an event at (250,320) has dy 120 and triggers a lookup.
			 if( Math.abs(APSC.dampingX - eventX) > 100
					      || Math.abs(APSC.dampingY- eventY) > 100)
			 {
				 APSC.activeIndex = AFLS.findItemAtPoint(eventX, eventY);
			 }

			 switch (event.getAction()) 
			 {
			     case MotionEvent.ACTION_DOWN:
			        startStroke(eventX, eventY);
			        invalidate();
			        break;
			        
			     case MotionEvent.ACTION_UP: 
			        finishStroke();
			        invalidate();
			        // The release point is kept for the distance check above.
			        APSC.dampingX = eventX;
			        APSC.dampingY= eventY;
			        break;
			        
			     case MotionEvent.ACTION_MOVE:
			        continueStroke(eventX, eventY);
			        invalidate();
			        break;
			 }
		}
		// A pinch never leaves a half-made stroke, because the reset follows every multi-pointer
		// event.
		if(multiTouch) reset();
		// Returning true claims the gesture, so the later MOVE and UP events reach this view.
		return true;
	}
}
