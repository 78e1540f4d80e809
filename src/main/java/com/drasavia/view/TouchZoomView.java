/*
 * Turns one-finger drags into pan calls and two-finger pinches into zoom through ScaleListener,
 * routing both to AST's preview when APSC.isPremium is set and to the background otherwise; the
 * view draws nothing itself. Touch positions are static, so all instances share them. Pans reach
 * AST only while APSC.gestureStarted is positive, which a down event sets.
 */
package com.drasavia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.drasavia.drawing2.AST;
import com.drasavia.showcase.APSC;

public class TouchZoomView extends VR{
	private static int maxWidth, maxHeight;
	private float moveX, moveY;
	private static float touchX = 0f, touchY = 0f;
	private static float downX = 0f, downY = 0f;
	private static float lastX = 0f, lastY = 0f;
	private static boolean pinching = false;
	float scaleFactor = 1f;
	private ScaleGestureDetector scaleDetector;
	protected static int mode = 0;
	public TouchZoomView(Context context) {
		super(context);
		maxWidth = APSC.screenShortSide;
		maxHeight = APSC.screenLongSide;
		APSC.gestureStarted = 0;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}
	private void commitTouch(){
		// Uses the last accepted point, not the lift position, and only when it lies strictly
		// inside the screen; with maxWidth 720, an x of 0 or 720 leaves the anchor unchanged.
		if (touchX > 0 && touchX < maxWidth && touchY > 0 && touchY < maxHeight) {
			lastX = touchX;
			lastY = touchY;
			APSC.anchorX = (int)touchX;
			APSC.anchorY = (int)touchY;
			if (APSC.gestureStarted > 0) {
				if (APSC.isPremium) {
					AST.movePreview(touchX, touchY);
				} else {
					AST.translateBackground(touchX, touchY);
				}
			}
		}
	}
	private void beginTouch(float x, float y){
		APSC.gestureStarted = 1;
		touchX = x;
		touchY = y;
		downX = x;
		downY = y;
		lastX = 0;
		lastY = 0;
	}
	private void moveTouch(float x, float y){
		float dx = Math.abs(x - touchX);
		float dy = Math.abs(y - touchY);
		// Measured from the last accepted point: with touchX at 100, a move to 103 is ignored and
		// a move to 104 is accepted and panned.
		if (dx >= 4 || dy >= 4) {
			touchX = x;
			touchY = y;
			lastX = x;
			lastY = y;
			if (APSC.gestureStarted > 0) {
				if (APSC.isPremium) {
					AST.movePreview(touchX, touchY);
				} else {
					AST.translateBackground(touchX, touchY);
				}
			}
		}
	}
	public int getStartPointX(){
		return downX > 0 && downX < maxWidth ? (int)downX : 0;
	}
	public int getStartPointY(){
		return downY > 0 && downY < maxHeight ? (int)downY : 0;
	}
	@Override
	protected void onDraw(Canvas canvas) {
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean hasData = true;
		if (e.getPointerCount() > 1) { 
			pinching = true;
			scaleDetector.onTouchEvent(e);
			invalidate();
		} else if (pinching) {
			pinching = false;
			hasData = false;
		} else {
			moveX = e.getX();
			moveY = e.getY();
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					beginTouch(moveX, moveY);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					moveTouch(moveX, moveY);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					commitTouch();
					invalidate();
					break;
			}
	    }return hasData;
	}
}
