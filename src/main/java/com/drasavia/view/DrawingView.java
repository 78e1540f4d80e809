package com.drasavia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.drasavia.drawing2.AST;
import com.drasavia.showcase.APSC;
import com.drasavia.util.ImageSaver;

public class DrawingView extends VR {
	private Paint paint;
	/**
	 * Canvas size is static, so a size change in one instance affects every instance.
	 */
	private static int canvasWidth, canvasHeight;
	private float touchX, touchY;
	private static float acceptedX = 0f, acceptedY = 0f, downX = 0f, downY = 0f, lastX = 0f, lastY = 0f;
	private Bitmap bitmap = null;
	private static Rect selectionRect = new Rect();
	private Canvas canvas;
	protected static int strokeWidth = 0;
	public DrawingView(Context context) {
		super(context);
		canvasWidth = APSC.screenShortSide;
		canvasHeight = APSC.screenLongSide;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.GREEN);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(10f);
	}
	private void finishStroke(){
		// For a tap with no accepted move, this sets the end to the start point. updateSelectionRect then
		// yields an empty selection instead of using the 0 reset.
		lastX = acceptedX;
		lastY = acceptedY;
		if(APSC.isRotating){
			updateSelectionRect();
			if(selectionRect != null && !selectionRect.isEmpty()){
				// Drawn into the backing bitmap, so the frame stays visible until the next stroke
				// starts.
				canvas.drawRect(selectionRect, paint);
				APSC.cropRect.set(selectionRect);
				invalidate();
				AST.showCropFrame();
			}
		}
	}
	private void startStroke(float x, float y) {
		// Each new stroke starts on a fresh blank bitmap, which erases the previous selection
		// frame.
		if (canvas != null){
			bitmap.recycle();
			bitmap = null;
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		selectionRect.setEmpty();
		acceptedX = x;
        acceptedY = y;
		downX = x;
		downY = y;
		lastX = 0;
		lastY = 0;
	}
	private void moveStroke(float x, float y){
		float dx = Math.abs(x - acceptedX);
		float dy = Math.abs(y - acceptedY);
		// The threshold is measured from the last accepted point. The end point used by updateSelectionRect
		// only changes in steps of at least 4 px.
		if (dx >= 4 || dy >= 4) {
            acceptedX = x;
            acceptedY = y;
            lastX = x;
            lastY = y;
		}
	}
	public void updateSelectionRect(){
		if (downX > 0 && downX < canvasWidth && (downY > 0 && downY < canvasHeight)) {
			// The end point is clamped to stay 1 to 2 px inside the canvas.
			lastX = lastX < 0 ? 1 : lastX;
			lastY = lastY < 0 ? 1 : lastY;
			lastX = lastX > canvasWidth - 2 ? canvasWidth - 2 : lastX;
			lastY = lastY > canvasHeight - 2 ? canvasHeight - 2 : lastY;
			float deltaX = Math.abs(lastX - downX);
			float deltaY = Math.abs(lastY - downY);
			// A selection whose longer side is under 4 px counts as none.
			if(Math.max(deltaX, deltaY) < 4 ){
				selectionRect.setEmpty();
			} else {
				// Square selection anchored at the top-left of the stroke, kept inside the canvas.
				float side = Math.max(deltaX, deltaY);
				// The side is capped just below the shorter canvas side. A stroke from (100,100)
				// to (160,130) gives side 60 and the rect (100,100,160,160).
				float shortSide = Math.min(canvasWidth, canvasHeight);
				side = side < shortSide ? side : shortSide - 2f;
				float left = Math.min(downX, lastX);
				float top = Math.min(downY, lastY);
				float right = left + side < canvasWidth ? left + side : canvasWidth - 2;
				float bottom = top + side < canvasHeight ? side + top : canvasHeight - 2;
				// A new Rect replaces the field. APSC.cropRect receives a copy of the values
				// through set().
				selectionRect = new Rect((int)left, (int)top, (int)right, (int)bottom);
			}
		} else {
			selectionRect.setEmpty();
		}
	}
	public int getStartPointX(){
		// Returns 0 when the stroke start lies outside the canvas.
		return downX > 0 && downX < canvasWidth ? (int)downX : 0;
	}
	public int getStartPointY(){
		return downY > 0 && downY < canvasHeight ? (int)downY : 0;
	}
	@Override
	protected void onDetachedFromWindow() {
		ImageSaver.recycleBitmap(bitmap);
		// super clears the image drawable through VR.setImageDrawable(null).
		super.onDetachedFromWindow();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// The backing bitmap is created lazily when no size change has supplied it yet, or when a
		// detach has recycled it.
		if (bitmap == null || bitmap.isRecycled() || this.canvas == null){
			bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
		}
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if(APSC.isRotating){
			updateSelectionRect();
			if(selectionRect != null && !selectionRect.isEmpty()){
				// Here canvas is the screen canvas passed to onDraw, not the backing one. The
				// frame is recomputed on every draw, so it follows the live stroke.
				canvas.drawRect(selectionRect, paint);
			}
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The backing bitmap is capped at shortSide by longSide, whatever the view size.
		canvasWidth = w > APSC.screenShortSide ? APSC.screenShortSide : w;
		canvasHeight = h > APSC.screenLongSide ? APSC.screenLongSide : h;
		ImageSaver.recycleBitmap(bitmap);
        bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(touchX, touchY);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				moveStroke(touchX, touchY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				invalidate();
				break;
		}return true;
	}
}
