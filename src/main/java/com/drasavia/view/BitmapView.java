/*
 * Shows APSC.foregroundPhoto stretched to the size of APSC.safeRect and drawn at the view's
 * top-left; updateScaledBitmap must run before onDraw has anything to show.
 */
package com.drasavia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.drasavia.showcase.APSC;

public class BitmapView extends VR {
	private static int bitmapWidth = 0, bitmapHeight = 0;
	protected static int arrayIndex = 0, pixelX = 0, pixelY = 0, pixelColor = 0, alphaValue = 0, resultedColor = 0;
	protected static int bitmapRed = 0;
	public BitmapView(Context context) {
		this(context, null);
	}
	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void updateScaledBitmap(){
		// An empty safe rect falls back to the full screen in portrait, with the short side as its
		// width.
		if (APSC.safeRect.isEmpty()){
			APSC.safeRect.set(0, 0, APSC.screenShortSide, APSC.screenLongSide);
		}
		if (APSC.foregroundPhoto == null || APSC.safeRect.isEmpty()){
			
		} else {
			// The scaled copy ignores aspect ratio: a 1000x500 photo and a 720x1280 rect give a
			// 720x1280 bitmap.
			APSC.scaledForegroundPhoto = null;
			APSC.scaledForegroundPhoto = Bitmap.createScaledBitmap(APSC.foregroundPhoto, APSC.safeRect.width(), APSC.safeRect.height(), false);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if (APSC.foregroundPhoto == null || APSC.scaledForegroundPhoto == null){
		} else {
			canvas.drawBitmap(APSC.scaledForegroundPhoto, 0, 0, null);
		}
	}
}
