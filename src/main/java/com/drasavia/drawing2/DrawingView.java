/*
 * Lets the user mark areas of a photo by finger and saves those areas as a cropped PNG. An
 * off-screen mask bitmap is filled with a translucent colour, and each finished stroke is drawn
 * into it with a CLEAR transfer mode, which sets the covered pixels to 0. onTouchEvent sends down,
 * move and up events to startStroke, continueStroke and endStroke, which build a smoothed path,
 * and onDraw shows the mask plus the stroke in progress. saveCroppedImage later copies each
 * APSC.scaledForegroundPhoto pixel whose mask pixel is 0 and is not near-white, crops to their
 * bounding box and writes the result to APSC.picturesDir.
 */
package com.drasavia.drawing2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.DateUtils;
import com.drasavia.util.Constants;
import com.drasavia.util.ImageSaver;
import com.drasavia.util.Logger;
import com.drasavia.view.VR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawingView extends VR {

    /**
     * ARGB values: the high byte is alpha, so strokes use alpha 0x77 and the mask fill uses 0xAA;
     * the non-zero fill keeps unstroked mask pixels out of the crop.
     */
    private static int strokeColor = 0x770000FF;
    private static int backgroundColor = 0xAA0000FF;

    /**
     * Static, so every instance shares these; init sets them from APSC.screenWidth and
     * APSC.screenHeight.
     */
    private static int viewWidth;
    private static int viewHeight;

    /**
     * Starting min above max means the first sample below 2 replaces minPressure and any positive
     * sample replaces maxPressure; both are shared by all instances.
     */
    private static float maxPressure = 0f;
    private static float minPressure = 2f;

    protected static int sessionFlag = 0;
    protected static int frameCount = 0;
    protected static int pointCount = 0;

    /**
     * Reassigned by every init, so the last constructed instance decides the bitmap all instances
     * draw as the hint.
     */
    public static Bitmap handBitmap = null;

    /**
     * brushPaint is static, so this changes the width for every instance, including strokes
     * already pending in another view.
     */
    protected void setStrokeW(float width) {
        brushPaint.setStrokeWidth(width);
    }

    private Path strokePath;
    /**
     * Static and rebuilt in init, so constructing a second view replaces the paint the first one
     * draws and commits with.
     */
    private static Paint brushPaint;
    private Paint bitmapPaint;

    /**
     * Owned by this view and recycled in resetCanvas before being replaced; saveCroppedImage reads
     * it pixel by pixel.
     */
    private Bitmap maskBitmap = null;
    private Canvas maskCanvas;

    int strokeCount = 0;
    /**
     * Becomes true only in endStroke; it hides the hint icon and is required by saveCroppedImage
     * before anything is saved.
     */
    boolean hasDrawn = false;
    boolean isFingerTool = false;

    public DrawingView(Context context) {
        super(context);
        init();
    }

    /**
     * The screen size must be stored before resetCanvas, because the mask is allocated from
     * viewWidth and viewHeight.
     */
    private void init() {
        viewWidth = APSC.screenWidth;
        viewHeight = APSC.screenHeight;

        strokePath = new Path();

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        brushPaint = new Paint();

        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setColor(strokeColor);

        brushPaint.setAlpha(0x77);

        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);

        brushPaint.setStrokeWidth(96f);

        // Strokes clear the mask so the photo underneath shows through
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        handBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_hand);
        resetCanvas();
    }

    /**
     * Also clears any stroke in progress; strokeCount and hasDrawn keep their values.
     */
    public void resetCanvas() {
        ImageSaver.recycleBitmap(maskBitmap);
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(backgroundColor);
        strokePath.reset();
        invalidate();
    }

    /**
     * Returns true only when enough uncovered pixels were found; it replaces APSC.previewBitmap
     * and APSC.placeholderBitmap as a side effect.
     */
    public boolean saveCroppedImage() {
        ImageSaver.recycleBitmap(APSC.previewBitmap);
        int iW = APSC.scaledForegroundPhoto.getWidth();
        int iH = APSC.scaledForegroundPhoto.getHeight();

        // Integer halves of the source size. For example, iW 1080 gives centerX 540. If that is not
        // more than 10 px inside the screen width, the screen centre is used instead.
        float centerX = iW/2;
        float centerY = iH/2;

        if (centerX >10 && (centerX<APSC.screenWidth-10)) { APSC.scaleX = centerX; } else { APSC.scaleX = APSC.screenWidth/2;  }
        if (centerY >10 && (centerY<APSC.screenHeight-10)) { APSC.scaleY = centerY; } else { APSC.scaleY = APSC.screenHeight/2;  }

        ImageSaver.recycleBitmap(APSC.placeholderBitmap);
        APSC.placeholderBitmap = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);

        int pxCount=0;

        // Bounds start inverted (min at the far edge, max at 0), so the first copied pixel sets
        // all four and no copied pixel leaves max below min.
        int minWx = iW - 1;
        int maxWx = 0;

        int minWy = iH - 1;
        int maxWy = 0;

        // Copy every non-white source pixel uncovered by the mask, scanning outwards from the centre, and track the bounds
        for (int y = 0; y <= iH-1; y++) {
            // Both inner loops also stop at the mask edges, so rows or columns of a photo larger
            // than the mask are never read; if iW/2 is past the mask width a row copies nothing.
            for (int x = iW / 2; (x >= 0) && (x < maskBitmap.getWidth()) && (y < maskBitmap.getHeight()); x--) {
                if (isZero(maskBitmap.getPixel(x, y))) {

                    int clr = APSC.scaledForegroundPhoto.getPixel(x, y);
                    if (!(AST.isNearWhite(clr))) {
                        APSC.placeholderBitmap.setPixel(x, y, clr);
                        if (minWy > y){minWy=y; }
                        if (maxWy < y){maxWy=y; }
                        if (minWx > x){minWx=x; }
                        if (maxWx < x){maxWx=x; }
                        pxCount++;
                    }
                }
            }

            // Covers the right half of the row, from the centre column to the last column the
            // photo and mask both have.
            for (int x = iW / 2; (x < iW) && (x < maskBitmap.getWidth()) && (y < maskBitmap.getHeight()); x++) {
                if (isZero(maskBitmap.getPixel(x, y))) {
                    int clr = APSC.scaledForegroundPhoto.getPixel(x, y);
                    if (!(AST.isNearWhite(clr))) {
                        APSC.placeholderBitmap.setPixel(x, y, clr);
                        if (minWy > y) {minWy = y;}
                        if (maxWy < y) {maxWy = y;}
                        if (minWx > x) {minWx = x;}
                        if (maxWx < x) {maxWx = x;}
                        pxCount++;
                    }
                }
            }
        }

        boolean retval = true;

        // Rejects fewer than 300 copied pixels, no finished stroke, or a box of zero width or
        // height. For example, x bounds 10..20 give a crop 11 wide starting at column 10.
        if ((pxCount < 300) || (!hasDrawn)|| (maxWy<=minWy) || (maxWx<=minWx)) {
            ImageSaver.recycleBitmap(APSC.placeholderBitmap);
            retval = false;
        } else {
            APSC.previewBitmap = Bitmap.createBitmap(APSC.placeholderBitmap, minWx, minWy, maxWx - minWx + 1, maxWy - minWy + 1);
            APSC.previewWidth = APSC.previewBitmap.getWidth();
            APSC.previewHeight = APSC.previewBitmap.getHeight();
            ImageSaver.recycleBitmap(APSC.placeholderBitmap);
            int quality = 100;
            // ARGB_8888 uses four bytes per pixel, so a 500 by 400 crop reports 800000 bytes
            // against APSC.maxImageBytes.
            if (APSC.previewBitmap.getByteCount() > (APSC.maxImageBytes)) {
                quality = 85;
            }
            // Built from APSC.pageHost and the hour stamp, so the name depends on both values at
            // save time.
            APSC.cutoutName = "ttl_" + APSC.pageHost + "_" + DateUtils.getHourStamp() + Constants.IMAGE_EXTENSION;

            FileOutputStream imageOutput=null;
            try {
                File imageFile = new File(APSC.picturesDir, APSC.cutoutName);
                imageOutput = new FileOutputStream(imageFile);
                APSC.previewBitmap.compress(Bitmap.CompressFormat.PNG, quality, imageOutput);
                String previewPath = imageFile.getAbsolutePath();
                // cutoutPath and triedSet are updated only after compress. The return value
                // depends only on the pixel checks, not on whether the write succeeded.
                APSC.cutoutPath = previewPath;
                APSC.triedSet.add(previewPath);
            } catch (IOException ioe) {
                Logger.logError("FittingStudio", "Image dump failed", ioe);
            } finally{
                try {
                    ImageSaver.recycleBitmap(APSC.placeholderBitmap);
                    // Catching Throwable also absorbs the NullPointerException raised when the
                    // stream was never opened.
                    imageOutput.close();
                } catch (Throwable ioe2) {
                }
            }
        }
        return retval;
    }

    /**
     * Only fully cleared pixels match, so a pixel with any colour or alpha left counts as covered.
     */
    private boolean isZero(int pixelvalue) {
        return (pixelvalue == 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The committed mask is drawn first, then the live stroke on top of it with the same CLEAR
        // paint.
        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        canvas.drawPath(strokePath, brushPaint);
        if (!hasDrawn) {
            // Hint icon until the first stroke is finished
            canvas.drawBitmap(handBitmap,APSC.screenWidth/2,APSC.screenHeight/2,null);
        }
        return;
    }

    private float lastX;
    private float lastY;

    /**
     * Only the pressure and the mode affect state: pressure updates the shared extremes, and in
     * Draw mode the brush colour is reset, which also restores alpha 0x77 from strokeColor.
     */
    private void processPoint(BrushMode pointerMode, float x, float y, float pressure, float touchWidth, float touchHeight, float touchOrientation, float toolWidth, float toolHeight) {
        if (pressure > maxPressure) {
            maxPressure = pressure;
        }

        if (pressure < minPressure) {
            minPressure = pressure;
        }

        if (maskBitmap != null) {
            switch (pointerMode) {
                case Draw:
                    brushPaint.setColor(strokeColor);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        // Touches at or above APSC.minTouchY are ignored. Returning false on a down skips the
        // rest of that gesture. An up ignored here leaves the stroke uncommitted until the next
        // down resets it.
        if (touchY <= APSC.minTouchY){ return false;}

        boolean retVal = true;

        final int historySize = event.getHistorySize();
        final int pointerCount = event.getPointerCount();

        // Historical and current samples of every pointer are fed to processPoint only on a down
        // event, before the stroke itself starts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int h = 0; h < historySize; h++) {
                for (int p = 0; p < pointerCount; p++) {
                    processPoint(BrushMode.Draw, event.getHistoricalX(p, h), event.getHistoricalY(p, h), event.getHistoricalPressure(p, h), event.getHistoricalTouchMajor(p, h), event.getHistoricalTouchMinor(p, h), event.getHistoricalOrientation(p, h), event.getHistoricalAxisValue(MotionEvent.AXIS_DISTANCE, p, h), event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, p, h));
                }
            }
            for (int p = 0; p < pointerCount; p++) {
                processPoint(BrushMode.Draw, event.getX(p), event.getY(p), event.getPressure(p), event.getTouchMajor(p), event.getTouchMinor(p), event.getOrientation(p), event.getAxisValue(MotionEvent.AXIS_DISTANCE, p), event.getAxisValue(MotionEvent.AXIS_TILT, p));
            }
        }

        // getAction is compared unmasked, so secondary-pointer down and up events fall to default
        // and return true without touching the stroke.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(touchX, touchY);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                continueStroke(touchX, touchY);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;

            default:
                break;
        }
        return retVal;
    }

    private void startStroke(float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Moves under 4 px on both axes are dropped without updating lastX and lastY, so small moves
     * add up until one axis reaches 4.
     */
    private void continueStroke(float newX, float newY) {
        float dx = Math.abs(newX - lastX);
        float dy = Math.abs(newY - lastY);

        if (dx >= 4f || dy >= 4f) {
            // The last point is the control and the midpoint is the end; from (100,100) to
            // (103,106) the curve ends at (101.5,103).
            strokePath.quadTo(lastX, lastY, (newX + lastX) / 2f, (newY + lastY) / 2.0f);
            lastX = newX;
            lastY = newY;
        }
    }

    /**
     * The closing line reaches the last accepted point; drawing into maskCanvas with CLEAR makes
     * those mask pixels 0, which saveCroppedImage then copies.
     */
    private void endStroke() {
        strokePath.lineTo(lastX, lastY);
        maskCanvas.drawPath(strokePath, brushPaint);
        strokePath.reset();
        strokeCount++;
        hasDrawn = true;
    }
}
