/*
 * Shrinks a bitmap to fit the APSC thumbnail box, writes it as PNG under APSC.markerImageDir and
 * returns the file's absolute path. It returns an empty string when compress reports failure or an
 * IOException occurs, and null for a null bitmap. recycleBitmap frees bitmaps here and in
 * DrawingView.
 */
package com.drasavia.util;

import android.graphics.Bitmap;

import com.drasavia.showcase.APSC;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
    public static String saveBitmap(Bitmap b, String imagename){
        String filePath = null;
        if (b != null){
            FileOutputStream fos = null;
            int quality = b.getByteCount() > APSC.maxImageBytes ? 75 : 100;
            int activeWidth = APSC.thumbnailWidth;
            int activeHeight = APSC.thumbnailHeight;
            // The bitmap is fitted into a thumbnailWidth by thumbnailHeight box, keeping its aspect
            // ratio. For a 400x800 bitmap and a thumbnailHeight of 200, the width is 400*200/800 =
            // 100. Multiplying before dividing keeps integer precision.
            if( b.getWidth() < b.getHeight()) {
                activeWidth = b.getWidth() * APSC.thumbnailHeight / b.getHeight();
            } else if (b.getWidth() > b.getHeight()) {
                activeHeight = b.getHeight() * APSC.thumbnailWidth / b.getWidth();
            } else {
                // the bitmap is a square
            }
            // The scaled copy lives in the shared APSC.scratchBitmap; createScaledBitmap can
            // return the source itself when the sizes already match, so cleanup compares it with b
            // before recycling.
            APSC.scratchBitmap = Bitmap.createScaledBitmap(b, activeWidth, activeHeight, false);
            // An empty string, not null, now marks a failed write, so callers can tell it apart
            // from a null bitmap.
            filePath = new String();
            try {
                // An existing file with this name is overwritten.
                File f = new File(APSC.markerImageDir, imagename);
                fos = new FileOutputStream(f);
                if (APSC.scratchBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)) {
                    filePath = f.getAbsolutePath();
                }
            } catch (IOException ie){
                Logger.logError("Acmeware", "Image dump failed", ie);
            } finally {
                try {
	                if (fos != null) {
	                    fos.close();
	                }
	                if (APSC.scratchBitmap != b) {
	                    recycleBitmap(APSC.scratchBitmap);
	                }
                } catch(Throwable t){
                }
            }
        }
        return filePath;
    }
    /**
     * Null is ignored; a recycled bitmap must not be drawn again.
     */
    public static void recycleBitmap(Bitmap b){
        if (b != null) {
            b.recycle();
            System.gc();
        }
    }
}
