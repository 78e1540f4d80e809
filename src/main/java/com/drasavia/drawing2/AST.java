/*
 * Runs a photo try-on screen: a background photo and an item photo come from the camera, the
 * gallery, a shared intent or a snapshot of a web page, and are decoded into shared static bitmaps
 * on APSC, turned to portrait when landscape. The static mode field steers the flow: captureImage
 * and pickImage pass it as the request code, onActivityResult uses that code to pick which bitmap
 * to fill, and updateViewState shows the frames and buttons for it, often moving mode on to 7.
 * After the item is cropped in itemView, onCaptureDone places the result as an ImageView in
 * topFrame, where movePreview drags it and saveTryOnImage flattens background and items into a
 * JPEG that can be shared. Many views and flags are static, so initViews must run before the
 * static helpers, and onBackPressed and onDestroy release and null several of them.
 */
package com.drasavia.drawing2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.f.showcase.AFLS;
import com.drasavia.showcase.FittingRoomActivity;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.ScoreboardActivity;
import com.drasavia.showcase.WebCouponActivity;
import com.drasavia.showcase.DateUtils;
import com.drasavia.showcase.EulaManager;
import com.drasavia.showcase.PathUtils;
import com.drasavia.util.Constants;
import com.drasavia.util.ImageSaver;
import com.drasavia.util.Logger;
import com.drasavia.view.BitmapView;
import com.drasavia.view.DrawingView;
import com.drasavia.view.TouchZoomView;
import com.drasavia.view.VR;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Try-on screen: loads a background and a foreground photo (camera, gallery,
 * shared intent or a captured web page), lets the user crop the item and
 * places it over the background.
 */
public class AST extends Activity {

    /**
     * Views in static fields are assigned in initViews and read by static helpers such as
     * movePreview and removeCurrentImage, so those helpers need initViews to have run; the fields
     * outlive this instance until onBackPressed or onDestroy nulls some of them.
     */
    static RelativeLayout sidebarLayout;
    /**
     * The placed item currently being dragged; set by addCurrentImageView and, after a removal, by
     * removeCurrentImage to the last remaining child of topFrame.
     */
    static ImageView currentImageView;
    static RelativeLayout mainLayout;
    static RelativeLayout photoChooserFrame;
    static LinearLayout urlFrame;
    private static ImageButton cameraBackButton;
    private static ImageButton galleryBackButton;
    private static ImageButton cameraFrontButton;
    private static ImageButton galleryFrontButton;
    private static ImageButton webPhotoButton;
    private static ImageButton okCleanButton;
    static ImageButton captureButton; // capture the loaded web page
    static ImageButton cleanWidthButton;
    private static ImageView trashButton;
    static ImageButton frontBackButton;
    static EditText urlEditText;
    private static Button goButton;
    private static TextView copyrightText;
    private static ImageButton shareInstagramButton;
    private static ImageButton shareButton;
    private static ImageButton cancelCropButton;
    private static ImageButton flipButton;
    private static ImageButton cropButton;
    protected static RelativeLayout cropConfirmFrame;
    static ActionBar actionBar;
    /**
     * Shows backgroundPhoto; translateBackground and updateBackgroundView scale and move it, and
     * saveTryOnImage draws it first into the saved picture.
     */
    private static VR zoomImageView;
    private static FrameLayout backgroundFrame;
    private static FrameLayout itemFrame;
    private static FrameLayout itemWebFrame; // frame for browsing
    private static FrameLayout itemTouchFrame;
    private static FrameLayout touchFrame;
    static FrameLayout topFrame; // added item images
    /**
     * Taken from the layout in initViews and set to null when onBackPressed or onDestroy destroys
     * it.
     */
    static WebView webView;

    /**
     * Cleared by loadWebPage once a page starts loading.
     */
    static boolean showDefault = true;
    /**
     * Compared with APSC.activeImageId in removeCurrentImage; after a removal it takes the id of
     * the last remaining child of topFrame.
     */
    static int lastImageId = 0;
    static int defaultRotation = 180;
    static float currentRotation = 0.0F;
    static float previousRotation = 0.0F;
    static boolean isAdjusting = false;
    static boolean isSidebarVisible = true;
    // Brush size step 1, 2 or 3 (32, 64 or 96 px); starts at the 96 px brush of DrawingView.
    static int fingerMode = 3;
    static int strokeWidth = 96;
    static int defaultMode = 2;
    protected static float startX = 0.0F;
    protected static float startY = 0.0F;
    /**
     * Decode options built in initViews with inJustDecodeBounds off and purgeable, shareable
     * input.
     */
    public static BitmapFactory.Options opts = null;
    /**
     * 0 until the first background photo arrives in onActivityResult, then 1, so the chooser is
     * reopened by itself only once, for the item photo.
     */
    private static int photoPickState = 0;
    /**
     * Screen state shared by the whole class: 1 and 2 load the background from the camera file or
     * a picked Uri, 3 and 4 load the item the same two ways, 5 browses a web page, 6 follows a web
     * snapshot, 7 edits the item, 9 places it over the background, and 0 is the start.
     */
    public static int mode = 0;
    private static boolean isMenuTap = false;
    /**
     * Set by onBackPressed; the next countClick call only clears it and adds nothing.
     */
    private static boolean skipSaveFlag = false;
    /**
     * Result of itemView.saveCroppedImage in onCaptureDone; together with APSC.previewBitmap it
     * gates placing the item and showing currentImageView.
     */
    protected static boolean isTryOnReady = false;
    /**
     * True while itemView holds an item that onCaptureDone should still crop; set when a
     * foreground is shown or a snapshot taken, and cleared at the end of onCaptureDone.
     */
    protected static boolean cropPending = false;
    protected static boolean showWaiting = false;
    private static boolean isLoadingWeb = false;
    /**
     * Incremented by onCaptureDone and zeroed by resetCounters on every resume.
     */
    private static int createCount = 0;
    /**
     * Incremented once per shared image intent, however many images it carries.
     */
    static int pickedCount = 0;
    /**
     * Incremented in handleSendText; resetCounters does not zero it.
     */
    static int receivedTextCount = 0;
    private static int counterA = 0;
    private static int counterB = 0;
    private static int counterC = 0;
    private static int counterD = 0;
    private static int counterE = 0;
    private static int counterF = 0;
    private static int counterG = 0;
    private static int counterH = 0;
    private static int counterI = 0;
    private static int counterJ = 0;
    private static int counterK = 0;
    static int defaultDpi = 96;

    View loadingSpinner;
    /**
     * Match-parent size built in onCreate before initViews, which gives it to zoomImageView;
     * initViews therefore has to follow its creation.
     */
    private ViewGroup.LayoutParams fullLayoutParams;
    /**
     * Started at most once per instance from onResume when logged in and APSC.optionMap has
     * entries; onPause cancels it but the field keeps the task, so a later resume does not start a
     * new one.
     */
    UpdateTask updateTask;
    private ImageButton sidebarShowButton;
    SeekBar rotateSeekBar;
    /**
     * A new task is made for each loadWebPage call with this activity attached; onPause cancels
     * the latest one.
     */
    SiteCheckTask siteCheckTask;
    DrawingView overlayView; // finger draw interface
    /**
     * Editing surface for the item inside itemTouchFrame; onCaptureDone calls saveCroppedImage on
     * it and resetBounds calls resetCanvas.
     */
    com.drasavia.drawing2.DrawingView itemView;
    /**
     * Shows the item photo inside itemFrame; updateScaledBitmap is called on it each time a new
     * item bitmap is loaded or captured.
     */
    private BitmapView itemPhotoView;
    private TouchZoomView foregroundView;
    /**
     * Key passed to the last captureImage call; it also forms the prefix of the temp file name.
     */
    protected String pendingCaptureKey = null;

    Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Configured on every saveTryOnImage call for the small dark serif stamp drawn on the saved
     * picture.
     */
    Paint textPaint = new Paint();

    /**
     * Routes a shared intent: plain text goes to handleSendText, and one or several images go to
     * the image handlers. An intent with no type, or another action, is only cleared. Called from
     * onResume when not logged in and mode is not 1–4.
     */
    private void handleIncomingIntent() {
        // Get intent, action and MIME type
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            // Routed once: a later resume finds no action and leaves the user's work as it is.
            intent.setAction(null);

            Bundle extras = intent.getExtras();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    handleSendText(intent); // Handle text being sent
                } else if (type.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null && type.startsWith("image/")) {
                handleSendMultiple(intent); // Handle multiple images being sent
            }
        }
    }

    /**
     * Snapshots the visible web page into a screen-sized portrait bitmap and uses it as both
     * foregroundPhoto and scaledForegroundPhoto. It then moves on to the item view (mode 6, which updateViewState turns
     * into 7).
     */
    final void captureWebView() {
        FileOutputStream fos = null;
        if (webView != null) {
            ImageSaver.recycleBitmap(APSC.defaultBitmap);
            // Sized as a portrait screen (short side by long side) whatever the orientation;
            // webView.draw paints into it from the canvas origin, so page content beyond this size
            // is cut off.
            APSC.defaultBitmap = Bitmap.createBitmap(APSC.screenShortSide, APSC.screenLongSide, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(APSC.defaultBitmap);

            Rect visibleRect = new Rect();
            webView.getLocalVisibleRect(visibleRect);
            webView.invalidate(visibleRect);
            webView.draw(canvas);

            // ARGB_8888 takes four bytes per pixel, so a 1080×1920 snapshot holds 8,294,400 bytes;
            // above APSC.maxImageBytes the JPEG is written at quality 85 instead of 100.
            int quality = 100;
            if (APSC.defaultBitmap.getByteCount() > APSC.maxImageBytes) {
                quality = 85;
            }
            // The name joins APSC.drasaViaName, an hour stamp from DateUtils and the image
            // extension, so two snapshots with the same stamp write to one file.
            APSC.snapshotName = APSC.drasaViaName + "_" + DateUtils.getHourStamp() + Constants.IMAGE_EXTENSION;
            File snapshotFile = null;
            try {
                snapshotFile = new File(APSC.picturesDir, APSC.snapshotName);
                fos = new FileOutputStream(snapshotFile);
                APSC.defaultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                // snapshotPath is set only when the file was written. checkPendingTryOn requires it,
                // even though the file itself is deleted below.
                APSC.snapshotPath = snapshotFile.getAbsolutePath();
            } catch (IOException e) {
                Logger.logError("FitStudio", "Image dump failed", e);
            } finally {
                // close runs even when the FileOutputStream constructor failed and fos is still
                // null; the empty catch swallows that case and any close error.
                try {
                    fos.close();
                } catch (Throwable t) {
                }
            }

            ImageSaver.recycleBitmap(APSC.foregroundPhoto);
            // Two separate mutable copies let foregroundPhoto and scaledForegroundPhoto be changed or recycled
            // independently. The source is recycled right after.
            APSC.foregroundPhoto = APSC.defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ImageSaver.recycleBitmap(APSC.scaledForegroundPhoto);
            APSC.scaledForegroundPhoto = APSC.defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);

            ImageSaver.recycleBitmap(APSC.defaultBitmap);
            webView.freeMemory();

            // the snapshot file is only needed while the bitmap is copied
            if (snapshotFile != null && snapshotFile.exists()) {
                snapshotFile.delete();
            }

            itemPhotoView.updateScaledBitmap();
            itemPhotoView.invalidate();
            // Same hand-off as checkPendingTryOn: cropPending lets onCaptureDone crop the
            // snapshot, and updateViewState(6) shows the item frames and moves mode on to 7.
            cropPending = true;
            mode = 6;
            updateViewState(mode);
        }
    }

    /**
     * Picks the decode sample size for a photo against the screen size. Both ratios use integer
     * division, so fractions are dropped, and Math.ceil of a whole number leaves it as is, which
     * makes the last line add 1. Example: a 4000×3000 photo on a 1080×1920 screen gives 4000/1920
     * = 2 and 3000/1080 = 2, so 3 is returned; an 800×600 photo is not larger than 1920, keeps 1.0
     * and returns 2.
     */
    public static int calculateSampleSize(int imageWidth, int imageHeight, int reqWidth, int reqHeight) {
        double sampleSize = 1.0;
        if (Math.max(imageWidth, imageHeight) > Math.max(reqWidth, reqHeight)) {
            double longRatio = Math.max(imageWidth, imageHeight) / Math.max(reqWidth, reqHeight);
            double shortRatio = Math.min(imageWidth, imageHeight) / Math.min(reqWidth, reqHeight);
            if (longRatio > shortRatio) {
                sampleSize = Math.ceil(longRatio);
            } else {
                sampleSize = Math.ceil(shortRatio);
            }
        }
        return sampleSize > Math.round(sampleSize) ? (int) Math.round(sampleSize) + 2 : (int) Math.round(sampleSize) + 1;
    }

    // Turns a landscape bitmap into a portrait one; the result is kept in APSC.defaultBitmap
    public static Bitmap rotatePortrait(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Only landscape input is rotated; portrait and square bitmaps come back unchanged and
        // APSC.defaultBitmap is left alone.
        if (bitmap.getHeight() < bitmap.getWidth()) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // Recycles the bitmap left by any earlier rotatePortrait, flipUpsideDown or
            // captureWebView call. Callers in this class copy the returned bitmap before it is
            // replaced again.
            ImageSaver.recycleBitmap(APSC.defaultBitmap);
            APSC.defaultBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
            int[] srcPixels = new int[height * width];
            int[] dstPixels = new int[height * width];
            bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int srcCol = width - col - 1;
                    if (srcCol >= 0 && srcCol <= width - 1 && row >= 0 && row <= height - 1
                            && col * height + row <= dstPixels.length - 1
                            && row * width + srcCol <= srcPixels.length - 1) {
                        // Source pixel (x = srcCol, y = row) lands at column height − 1 − row and
                        // row srcCol of the height-wide result, a quarter turn clockwise. Example:
                        // in a 4×2 source the top-right pixel (3, 0) becomes (1, 3), the
                        // bottom-right corner of the 2×4 result.
                        dstPixels[(width - col - 1) * height + (height - row - 1)] = srcPixels[srcCol + row * width];
                    }
                }
            }
            // The stride is height because the rotated bitmap is height pixels wide and width
            // pixels tall.
            APSC.defaultBitmap.setPixels(dstPixels, 0, height, 0, 0, height, width);
            return APSC.defaultBitmap;
        }
        return bitmap;
    }

    /**
     * Moves the background so its centre sits at (x, y): the translation is measured from the
     * stored layout centre, which is then read again from the view's edges. Those edges ignore
     * translation, so the centre stays the layout centre; for a view laid out from 0 to 1080 the
     * centre is 540, and x = 700 gives a translationX of 160.
     */
    public static void translateBackground(float x, float y) {
        zoomImageView.setScaleX(APSC.backgroundScale);
        zoomImageView.setScaleY(APSC.backgroundScale);
        zoomImageView.setTranslationX(x - APSC.backgroundCenterX);
        zoomImageView.setTranslationY(y - APSC.backgroundCenterY);
        APSC.backgroundCenterX = (zoomImageView.getLeft() + zoomImageView.getRight()) / 2;
        APSC.backgroundCenterY = (zoomImageView.getTop() + zoomImageView.getBottom()) / 2;
        APSC.backgroundX = x;
        APSC.backgroundY = y;
        zoomImageView.invalidate();
        backgroundFrame.invalidate();
    }

    /**
     * Builds a dialog with a single OK button handled by DialogDismissListener; the one-argument
     * form below passes a null title.
     */
    private void showMessage(CharSequence title, CharSequence text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("OK", new DialogDismissListener(this)).show();
    }

    void showMessage(CharSequence text) {
        showMessage(null, text);
    }

    // Flips a bitmap upside down; the result is kept in APSC.defaultBitmap
    public static Bitmap flipUpsideDown(Bitmap bitmap) {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            ImageSaver.recycleBitmap(APSC.defaultBitmap);
            APSC.defaultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] srcPixels = new int[width * height];
            int[] dstPixels = new int[width * height];
            bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
            for (int col = 0; col < width; col++) {
                for (int row = 0; row < height; row++) {
                    int srcRow = height - row - 1;
                    if (col >= 0 && col <= width - 1 && srcRow >= 0 && srcRow <= height - 1
                            && row * width + col <= dstPixels.length - 1
                            && srcRow * width + col <= srcPixels.length - 1) {
                        // Row r of the result takes source row height − 1 − r, so rows swap top to
                        // bottom while columns keep their order: with height 3, row 0 takes row 2
                        // and row 1 stays.
                        dstPixels[row * width + col] = srcPixels[srcRow * width + col];
                    }
                }
            }
            APSC.defaultBitmap.setPixels(dstPixels, 0, width, 0, 0, width, height);
            return APSC.defaultBitmap;
        }
        // A null bitmap returns null without touching APSC.defaultBitmap.
        return null;
    }

    /**
     * Drags the placed item so its centre follows (x, y), using the same centre-and-translation
     * scheme as translateBackground, or removes it when it is dropped over the trash icon. Nothing
     * happens without a preview bitmap and a current view.
     */
    public static void movePreview(float x, float y) {
        if (APSC.previewBitmap != null && currentImageView != null) {
            currentImageView.setImageBitmap(APSC.previewBitmap);
            // Dropping at or left of the trash icon's right edge removes the image.
            APSC.trashBoundaryX = trashButton.getRight();
            if (x <= APSC.trashBoundaryX) {
                removeCurrentImage();
            } else {
                if (APSC.previewScale != currentImageView.getScaleX() || APSC.previewScale != currentImageView.getScaleY()) {
                    currentImageView.setScaleX(APSC.previewScale);
                    currentImageView.setScaleY(APSC.previewScale);
                }
                currentImageView.setTranslationX(x - APSC.previewCenterX);
                currentImageView.setTranslationY(y - APSC.previewCenterY);
                APSC.previewCenterX = (currentImageView.getLeft() + currentImageView.getRight()) / 2;
                APSC.previewCenterY = (currentImageView.getTop() + currentImageView.getBottom()) / 2;
                APSC.previewX = x;
                APSC.previewY = y;
                // The view is made visible here only once a crop has succeeded, as isTryOnReady
                // records.
                if (currentImageView.getVisibility() != View.VISIBLE && isTryOnReady) {
                    currentImageView.setVisibility(View.VISIBLE);
                }
                currentImageView.invalidate();
            }
        }
    }

    /**
     * True when red, green and blue are each at least 240; alpha is ignored. Example: 0xFFF5F5F5
     * passes, while 0xFFF0EFFF fails because its green byte 0xEF is 239.
     */
    public static boolean isNearWhite(int color) {
        return (color >> 16 & 0xff) >= 240 && (color >> 8 & 0xff) >= 240 && (color & 0xff) >= 240;
    }

    /**
     * Opens url in the web frame for browsing an item: mode 5, chooser hidden, capture button
     * shown and a SiteCheckTask started for the same url. Empty text or text without "://" is
     * ignored, and an exception is only logged, leaving whatever steps had already run.
     */
    void loadWebPage(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("://")) {
            try {
                mode = 5;
                resetBounds();
                setPhotoChooserVisible(false);
                if (webView == null) {
                    setupWebView();
                }
                webView.clearCache(false);
                itemWebFrame.setVisibility(View.VISIBLE);
                itemWebFrame.bringToFront();
                webView.loadUrl(url);
                siteCheckTask = new SiteCheckTask();
                siteCheckTask.activity = this;
                siteCheckTask.execute(url);
                captureButton.setVisibility(View.VISIBLE);
                captureButton.bringToFront();
                actionBar.hide();
                showDefault = false;
            } catch (Exception e) {
                Logger.logErrorMessage("AST", "Error in loading the webpage " + e.toString());
            }
        }
    }

    /**
     * Looks through the activities able to take shareIntent for Instagram's package and returns
     * it, or null when no matching app is installed.
     */
    private String findInstagramPackage(Intent shareIntent) {
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfos == null) return null;

        for (ResolveInfo resInfo : resInfos) {
            String packageName = resInfo.activityInfo.packageName;
            if ("com.instagram.android".equals(packageName)) return packageName;
        }
        return null;
    }

    /**
     * Adds clickCount to the try-on count and to the coins, then stores the try-on counters; a
     * call right after onBackPressed only clears skipSaveFlag. onActivityResult calls it for
     * request codes 10 and 11.
     */
    private void countClick(int clickCount) {
        if (skipSaveFlag) {
            skipSaveFlag = false;
        } else {
            // coinsEarned is not written to preferences here; numClicks and numTryOns are.
            APSC.tryOnCount += clickCount;
            APSC.coinsEarned += clickCount;
            SharedPreferences.Editor prefEditor = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE).edit();
            prefEditor.putInt("numClicks", APSC.tryOnCount);
            prefEditor.putInt("numTryOns", APSC.tryTheLookUsed);
            prefEditor.commit();
        }
    }

    /**
     * Puts APSC.backgroundPhoto and APSC.backgroundScale on zoomImageView and stores its layout
     * centre, from which translateBackground measures later moves; the current translation is
     * kept.
     */
    public static void updateBackgroundView() {
        zoomImageView.setImageBitmap(APSC.backgroundPhoto);
        zoomImageView.setScaleX(APSC.backgroundScale);
        zoomImageView.setScaleY(APSC.backgroundScale);
        APSC.backgroundCenterX = (zoomImageView.getLeft() + zoomImageView.getRight()) / 2;
        APSC.backgroundCenterY = (zoomImageView.getTop() + zoomImageView.getBottom()) / 2;
        zoomImageView.invalidate();
        backgroundFrame.invalidate();
    }

    /**
     * Reapplies the preview bitmap, scale and rotation to currentImageView and brings it to the
     * front; the centre it stores is the one movePreview measures drags from.
     */
    public static void updatePreviewView() {
        if (APSC.previewBitmap != null && currentImageView != null) {
            currentImageView.setImageBitmap(APSC.previewBitmap);
            currentImageView.setScaleX(APSC.previewScale);
            currentImageView.setScaleY(APSC.previewScale);
            APSC.previewCenterX = (currentImageView.getLeft() + currentImageView.getRight()) / 2;
            APSC.previewCenterY = (currentImageView.getTop() + currentImageView.getBottom()) / 2;
            // The rotation is written whenever the stored or the view's rotation is non-zero, so a
            // view already at 0 with currentRotation 0 is left untouched.
            if (currentRotation != 0.0F || currentImageView.getRotation() != 0.0F || currentRotation != currentImageView.getRotation()) {
                currentImageView.setRotation(currentRotation);
            }
            if (currentImageView.getVisibility() != View.VISIBLE && isTryOnReady) {
                currentImageView.setVisibility(View.VISIBLE);
            }
            currentImageView.invalidate();
            currentImageView.bringToFront();
            currentImageView.requestFocus();
        }
    }

    /**
     * Removes currentImageView only when lastImageId matches APSC.activeImageId; the last
     * remaining child of topFrame then becomes current. With no children left, currentImageView
     * and lastImageId keep their old values.
     */
    public static void removeCurrentImage() {
        if (lastImageId == APSC.activeImageId) {
            topFrame.removeView(currentImageView);
            int childCount = topFrame.getChildCount();
            if (childCount > 0) {
                lastImageId = topFrame.getChildAt(childCount - 1).getId();
                currentImageView = (ImageView) topFrame.getChildAt(childCount - 1);
            }
            topFrame.invalidate();
            topFrame.requestFocus();
        }
    }

    /**
     * Decodes the file at APSC.cameraPhotoPath in two passes: bounds first, then scaled by the computed
     * sample size. Nothing happens when cameraPhotoPath is null or mode is outside 1–4.
     */
    public static void loadCameraImage() {
        if (APSC.cameraPhotoPath != null) {
            int reqWidth = APSC.screenShortSide;
            int reqHeight = APSC.screenLongSide;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(APSC.cameraPhotoPath, options);

            // The bounds pass only fills outWidth and outHeight; by the trace at
            // calculateSampleSize, a 4000×3000 photo on a 1080×1920 screen is decoded with
            // inSampleSize 3.
            int sampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            // APSC.columnCount keeps the size, and loadImageFromUri reuses it for picked images.
            if (APSC.columnCount != sampleSize) {
                APSC.columnCount = sampleSize;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = APSC.columnCount;
            options.inPurgeable = true;
            options.inInputShareable = true;

            if (mode == 1 || mode == 2) {
                try {
                    // A failed decode is retried once at twice the sample size, e.g. 3 becomes 6;
                    // a failure of the retry is not caught here.
                    APSC.backgroundPhoto = BitmapFactory.decodeFile(APSC.cameraPhotoPath, options);
                } catch (Exception | OutOfMemoryError ex) {
                    // decode using a greater sampleSize
                    options.inSampleSize *= 2;
                    APSC.backgroundPhoto = BitmapFactory.decodeFile(APSC.cameraPhotoPath, options);
                }
                if (APSC.backgroundPhoto != null && APSC.backgroundPhoto.getWidth() > APSC.backgroundPhoto.getHeight()) { // turn landscape pictures to portrait
                    APSC.scratchBitmap = rotatePortrait(APSC.backgroundPhoto);
                    if (APSC.scratchBitmap != null) {
                        // rotatePortrait returns APSC.defaultBitmap, so scratchBitmap and
                        // defaultBitmap are the same object. The copy is taken before that object
                        // is recycled.
                        APSC.backgroundPhoto = APSC.scratchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        ImageSaver.recycleBitmap(APSC.scratchBitmap);
                    }
                }
            } else if (mode == 3 || mode == 4) {
                // Unlike the background branch, the old foreground is recycled before decoding and
                // there is no retry at a larger sample size.
                ImageSaver.recycleBitmap(APSC.foregroundPhoto);
                APSC.foregroundPhoto = BitmapFactory.decodeFile(APSC.cameraPhotoPath, options);
                if (APSC.foregroundPhoto != null && APSC.foregroundPhoto.getWidth() > APSC.foregroundPhoto.getHeight()) { // turn landscape pictures to portrait
                    APSC.scratchBitmap = rotatePortrait(APSC.foregroundPhoto);
                    if (APSC.scratchBitmap != null) {
                        APSC.foregroundPhoto = APSC.scratchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        ImageSaver.recycleBitmap(APSC.scratchBitmap);
                    }
                }
            }
        }
    }

    public static void showCropFrame() {
        cropConfirmFrame.setVisibility(View.VISIBLE);
        cropConfirmFrame.invalidate();
        cropConfirmFrame.bringToFront();
    }

    /**
     * Needs webView to be set: it attaches PageLoadClient and posts WebSettingsRunnable to the web
     * view's message queue, so the settings are applied after the current call returns.
     */
    public void setupWebView() {
        webView.setWebViewClient(new PageLoadClient(this));
        webView.setDrawingCacheEnabled(true);
        webView.post(new WebSettingsRunnable(this));
    }

    /*
     * Shows the frames and buttons that belong to the given view state.
     */
    public void updateViewState(int state) {
        // Three passes: the first picks frames from state and partly from mode, often moving mode
        // on to 7; the second picks buttons from state alone; the last shows the action bar unless
        // mode is now 5 or 7, overriding the earlier show and hide calls.
        if (state == 0) {
            actionBar.show();
            isLoadingWeb = false;
            setProgressBarIndeterminateVisibility(isLoadingWeb);
            itemFrame.setVisibility(View.GONE);
            itemTouchFrame.setVisibility(View.GONE);
            topFrame.setVisibility(View.GONE);
            touchFrame.setVisibility(View.GONE);
        } else if (state < 5) {
            topFrame.setVisibility(View.GONE);
            touchFrame.setVisibility(View.GONE);
            // Background modes show the touch layer over the background; item modes show the item
            // frames and switch to editing mode 7.
            if (mode == 1 || mode == 2) {
                itemFrame.setVisibility(View.GONE);
                itemTouchFrame.setVisibility(View.GONE);
                zoomImageView.invalidate();
                foregroundView.setVisibility(View.VISIBLE);
                foregroundView.bringToFront();
                foregroundView.requestFocus();
            } else if (mode == 3 || mode == 4) {
                foregroundView.setVisibility(View.GONE);
                itemFrame.setVisibility(View.VISIBLE);
                itemFrame.bringToFront();
                itemTouchFrame.setVisibility(View.VISIBLE);
                itemTouchFrame.bringToFront();
                itemView.requestFocus();
                mode = 7;
            }
        } else if (mode == 5) {
            if (webView == null) {
                setupWebView();
            }
            webView.setVisibility(View.VISIBLE);
            itemWebFrame.setVisibility(View.VISIBLE);
            itemWebFrame.invalidate();
            itemFrame.setVisibility(View.VISIBLE);
            itemFrame.invalidate();
            itemFrame.bringToFront();
            itemTouchFrame.setVisibility(View.VISIBLE);
            itemTouchFrame.bringToFront();
            itemView.requestFocus();
            actionBar.hide();
            okCleanButton.setVisibility(View.VISIBLE);
            okCleanButton.bringToFront();
            mode = 7;
        } else if (mode == 6) {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                itemWebFrame.setVisibility(View.GONE);
            }
            itemFrame.setVisibility(View.VISIBLE);
            itemFrame.invalidate();
            itemFrame.bringToFront();
            itemTouchFrame.setVisibility(View.VISIBLE);
            itemTouchFrame.bringToFront();
            itemView.requestFocus();
            showCleanButtons();
            mode = 7;
        } else if (state == 7) {
            itemFrame.setVisibility(View.VISIBLE);
            itemTouchFrame.setVisibility(View.VISIBLE);
            topFrame.setVisibility(View.GONE);
            touchFrame.setVisibility(View.GONE);
            itemView.isFingerTool = false;
            itemView.setVisibility(View.VISIBLE);
            itemView.bringToFront();
            itemView.invalidate();
            itemView.requestFocus();
            showCleanButtons();
        } else if (state >= 9) {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                itemWebFrame.setVisibility(View.GONE);
            }
            itemFrame.setVisibility(View.GONE);
            itemTouchFrame.setVisibility(View.GONE);

            zoomImageView.invalidate();
            backgroundFrame.invalidate();
            backgroundFrame.bringToFront();

            topFrame.setVisibility(View.VISIBLE);
            touchFrame.setVisibility(View.VISIBLE);
            foregroundView.setVisibility(View.VISIBLE);
            foregroundView.bringToFront();

            topFrame.invalidate();
            topFrame.bringToFront();
            if (currentImageView != null) {
                currentImageView.setVisibility(View.VISIBLE);
                currentImageView.invalidate();
                currentImageView.bringToFront();
            }
            foregroundView.requestFocus();
        }

        sidebarLayout.bringToFront();

        // Button pass: below 3 the editing buttons hide and APSC.isPremium is cleared, 3 to 8
        // shows the cleaning buttons, and 9 and up shows trash, flip, crop and front/back.
        if (state < 3) {
            captureButton.setVisibility(View.GONE);
            actionBar.show();
            frontBackButton.setVisibility(View.INVISIBLE);
            cropButton.setVisibility(View.INVISIBLE);
            flipButton.setVisibility(View.INVISIBLE);
            cleanWidthButton.setVisibility(View.INVISIBLE);
            APSC.isPremium = false;
        } else if (state >= 3 && state < 9) {
            cropButton.setVisibility(View.INVISIBLE);
            flipButton.setVisibility(View.INVISIBLE);
            showCleanButtons();
        } else if (state >= 9) {
            okCleanButton.setVisibility(View.GONE);
            cleanWidthButton.setVisibility(View.GONE);
            captureButton.setVisibility(View.GONE);
            trashButton.setVisibility(View.VISIBLE);
            frontBackButton.setVisibility(View.VISIBLE);
            cropButton.setVisibility(View.VISIBLE);
            flipButton.setVisibility(View.VISIBLE);
            flipButton.bringToFront();
            cropButton.bringToFront();
            trashButton.bringToFront();
            frontBackButton.bringToFront();
            actionBar.show();
        }
        sidebarShowButton.setVisibility(View.VISIBLE);
        sidebarShowButton.bringToFront();

        // Example: captureWebView passes 6; the first pass hides the web view and sets mode to 7,
        // the second shows the cleaning buttons, and this check then hides the action bar.
        if (mode != 5 && mode != 7) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    /**
     * Resource-id form of the dialog, with AlertDismissListener handling OK.
     */
    public void showAlert(int resTitle, int resMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(resTitle);
        builder.setMessage(resMessage);
        builder.setPositiveButton("OK", new AlertDismissListener(this)).show();
    }

    /**
     * Cuts a shared text at its first "http", stores it in APSC.framePath and opens it in the web
     * frame unless isValidPath rejects it. Text containing no "http" is dropped; text such as
     * "Look at this http…" keeps everything from "http" on.
     */
    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(sharedText)) {
            Logger.logErrorMessage("AST", "here received text " + sharedText);
            if (!sharedText.startsWith("http")) {
                // detect the url
                int httpIndex = sharedText.indexOf("http");
                if (httpIndex < 0) return;
                // APSC.framePath keeps the text from the first "http" onward. The validity check
                // and the page load below use it.
                APSC.framePath = sharedText.substring(httpIndex);
            } else {
                APSC.framePath = sharedText;
            }

            if (!TextUtils.isEmpty(APSC.framePath)) {
                // Counted before validation, so rejected paths are counted too.
                receivedTextCount++;

                // open the shared page directly
                if (isValidPath(APSC.framePath)) {
                    APSC.pageHost = PathUtils.getHost(APSC.framePath);
                    loadWebPage(APSC.framePath);
                }
            }
        }
    }

    /**
     * Decodes a content Uri into backgroundPhoto (modes 1 and 2) or foregroundPhoto (modes 3 and 4) and turns
     * landscape images to portrait. Any other mode decodes nothing.
     */
    public void loadImageFromUri(Uri imageUri) {
        AssetFileDescriptor fileDescriptor = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Reuses the sample size last stored by loadCameraImage in APSC.columnCount; no bounds
        // pass is made for Uri images.
        options.inSampleSize = APSC.columnCount;
        options.inPurgeable = true;
        options.inInputShareable = true;

        try {
            fileDescriptor = getContentResolver().openAssetFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            Logger.logErrorMessage("AST", "Could not load image from album");
        } finally {
            // nothing to decode when the image could not be opened
            if (fileDescriptor != null) {
                try {
                    if (mode == 1 || mode == 2) {
                        ImageSaver.recycleBitmap(APSC.backgroundPhoto);
                        APSC.backgroundPhoto = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                        // The descriptor is closed only after decoding, since the decoder reads
                        // from it.
                        fileDescriptor.close();
                        if (APSC.backgroundPhoto != null && APSC.backgroundPhoto.getWidth() > APSC.backgroundPhoto.getHeight()) { // turn landscape pictures to portrait
                            APSC.scratchBitmap = rotatePortrait(APSC.backgroundPhoto);
                            if (APSC.scratchBitmap != null) {
                                APSC.backgroundPhoto = APSC.scratchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                ImageSaver.recycleBitmap(APSC.scratchBitmap);
                            }
                        }
                    } else if (mode == 3 || mode == 4) {
                        ImageSaver.recycleBitmap(APSC.foregroundPhoto);
                        APSC.foregroundPhoto = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                        fileDescriptor.close();
                        if (APSC.foregroundPhoto != null && APSC.foregroundPhoto.getWidth() > APSC.foregroundPhoto.getHeight()) { // turn landscape pictures to portrait
                            APSC.scratchBitmap = rotatePortrait(APSC.foregroundPhoto);
                            if (APSC.scratchBitmap != null) {
                                APSC.foregroundPhoto = APSC.scratchBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                ImageSaver.recycleBitmap(APSC.scratchBitmap);
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.logErrorMessage("AST", "Could not load image from album");
                }
            }
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks a camera app to write a photo to a new temp file whose path goes into APSC.cameraPhotoPath.
     * The result arrives in onActivityResult with mode as the request code.
     */
    public void captureImage(String preferenceKey) {
        this.pendingCaptureKey = preferenceKey;
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String filename = "userimg_" + preferenceKey;
        File picturesDir = DateUtils.getPicturesDir();
        try {
            // createTempFile puts a generated part between prefix and suffix, so repeated captures
            // with the same key get distinct files in DateUtils.getPicturesDir.
            File photoFile = File.createTempFile(filename, Constants.IMAGE_EXTENSION, picturesDir);
            APSC.cameraPhotoPath = photoFile.getAbsolutePath();
            // outputX, outputY, aspectY and scale are plain string extras; only EXTRA_OUTPUT is a
            // MediaStore key, and whether the camera app honours the others depends on that app.
            captureIntent.putExtra("outputX", APSC.screenShortSide);
            captureIntent.putExtra("outputY", APSC.screenLongSide);
            captureIntent.putExtra("aspectY", 1);
            captureIntent.putExtra("scale", true);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } catch (Exception ioex) {
            // If the temp file cannot be made, the camera is still started, but without
            // EXTRA_OUTPUT, and no earlier file is decoded from cameraPhotoPath for its result.
            ioex.printStackTrace();
            APSC.cameraPhotoPath = null;
        }

        startActivityForResult(captureIntent, mode);
    }

    /**
     * Showing the chooser hides the action bar and hiding it shows the bar again; a later
     * updateViewState call may change the bar once more.
     */
    public void setPhotoChooserVisible(boolean visible) {
        if (visible) {
            photoChooserFrame.setVisibility(View.VISIBLE);
            photoChooserFrame.bringToFront();
            photoChooserFrame.requestFocus();
            actionBar.hide();
        } else {
            photoChooserFrame.setVisibility(View.GONE);
            actionBar.show();
        }
    }

    /**
     * Measures the screen, builds the views made in code, wires the button listeners, then shows
     * start state 0 and the photo chooser. It must run after setContentView and after
     * fullLayoutParams exists, as onCreate arranges.
     */
    public void initViews() {
        actionBar.setHomeButtonEnabled(true);
        APSC.actionBarHeight = actionBar.getHeight();

        // Retrieve device dimensions
        Display display = getWindowManager().getDefaultDisplay();
        // Short and long sides are taken regardless of orientation, so a 1920×1080 landscape
        // reading gives screenShortSide 1080 and screenLongSide 1920, the portrait size used for
        // snapshots and composites.
        int width = display.getWidth();
        int height = display.getHeight();
        int maxScreenPixels = width > height ? width : height;
        APSC.screenShortSide = height >= width ? width : height;
        APSC.screenLongSide = maxScreenPixels;
        APSC.safeRect.set(0, 0, APSC.screenShortSide, APSC.screenLongSide);

        if (actionBar != null) {
            int doubleBarHeight = actionBar.getHeight() * 2;
        }

        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        backgroundFrame = (FrameLayout) findViewById(R.id.flayout_bkgdframe);
        itemFrame = (FrameLayout) findViewById(R.id.flayout_itemframe);
        itemTouchFrame = (FrameLayout) findViewById(R.id.flayout_itemtouchframe);
        topFrame = (FrameLayout) findViewById(R.id.flayout_topframe);
        touchFrame = (FrameLayout) findViewById(R.id.flayout_touchframe);

        sidebarLayout = (RelativeLayout) findViewById(R.id.menusidebar);

        // zoomImageView, itemPhotoView, itemView and foregroundView are created here rather than
        // inflated, each added to a frame from the layout.
        zoomImageView = new VR(this);
        zoomImageView.setDrawingCacheEnabled(true);
        zoomImageView.setAdjustViewBounds(true);
        zoomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomImageView.setLayoutParams(fullLayoutParams);
        backgroundFrame.addView(zoomImageView);

        itemPhotoView = new BitmapView(this);
        itemFrame.addView(itemPhotoView);

        itemView = new com.drasavia.drawing2.DrawingView(this);
        itemTouchFrame.addView(itemView);

        foregroundView = new TouchZoomView(this);
        touchFrame.addView(foregroundView);
        foregroundView.setVisibility(View.VISIBLE);

        copyrightText = (TextView) findViewById(R.id.copyrightnotice);

        frontBackButton = (ImageButton) findViewById(R.id.btn_frontback);
        frontBackButton.setOnClickListener(new SelectionToggleListener(this));

        flipButton = (ImageButton) findViewById(R.id.btn_flip);
        flipButton.setOnClickListener(new FlipClickListener(this));

        cropButton = (ImageButton) findViewById(R.id.btn_crop);
        cropButton.setOnClickListener(new CropClickListener(this));

        itemWebFrame = (FrameLayout) findViewById(R.id.flayout_itemwebframe);

        loadingSpinner = findViewById(R.id.loading_spinner);

        // webView has to be assigned before setupWebView, which calls methods on it.
        webView = (WebView) findViewById(R.id.itemwebview);
        setupWebView();
        itemWebFrame.setVisibility(View.GONE);

        rotateSeekBar = (SeekBar) findViewById(R.id.seekbar_rotate);
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        rotateSeekBar.setVisibility(View.INVISIBLE);

        captureButton = (ImageButton) findViewById(R.id.btn_capturewimage);
        captureButton.setOnClickListener(new CaptureWebClickListener(this));
        captureButton.setVisibility(View.INVISIBLE);

        okCleanButton = (ImageButton) findViewById(R.id.btn_okclean);
        okCleanButton.setOnClickListener(new AdjustClickListener(this));
        okCleanButton.setVisibility(View.INVISIBLE);

        cleanWidthButton = (ImageButton) findViewById(R.id.btn_cleanwidth);
        cleanWidthButton.setOnClickListener(new FingerToggleListener(this));

        trashButton = (ImageView) findViewById(R.id.iv_trash);

        sidebarShowButton = (ImageButton) findViewById(R.id.btn_sidebarshow);
        sidebarShowButton.setOnClickListener(new ToolbarToggleListener(this));

        photoChooserFrame = (RelativeLayout) findViewById(R.id.layout_choosephotoframe);

        cameraBackButton = (ImageButton) findViewById(R.id.btn_bcameraphoto);
        cameraBackButton.setOnClickListener(new BackgroundCameraClickListener(this));

        galleryBackButton = (ImageButton) findViewById(R.id.btn_bgalleryphoto);
        galleryBackButton.setOnClickListener(new BackgroundGalleryClickListener(this));

        cameraFrontButton = (ImageButton) findViewById(R.id.btn_fcameraphoto);
        cameraFrontButton.setOnClickListener(new ItemCameraClickListener(this));

        galleryFrontButton = (ImageButton) findViewById(R.id.btn_fgalleryphoto);
        galleryFrontButton.setOnClickListener(new ItemGalleryClickListener(this));

        urlFrame = (LinearLayout) findViewById(R.id.layout_enterurlframe);
        urlEditText = (EditText) findViewById(R.id.et_enterurl);
        goButton = (Button) findViewById(R.id.btn_go);
        goButton.setOnClickListener(new UrlSubmitListener(this));

        urlFrame.setVisibility(View.GONE);

        webPhotoButton = (ImageButton) findViewById(R.id.btn_fwebphoto);
        webPhotoButton.setOnClickListener(new WifiCheckClickListener(this));

        photoChooserFrame.setVisibility(View.GONE);

        cropConfirmFrame = (RelativeLayout) findViewById(R.id.frame_confirmcrop);

        shareInstagramButton = (ImageButton) findViewById(R.id.btn_share3);
        shareInstagramButton.setOnClickListener(new ShareInstagramClickListener(this));
        shareButton = (ImageButton) findViewById(R.id.btn_share2);
        shareButton.setOnClickListener(new ShareClickListener(this));
        cancelCropButton = (ImageButton) findViewById(R.id.btn_share1);
        cancelCropButton.setOnClickListener(new RemoveViewClickListener(this));

        // State 0 hides the item and placement frames first; the chooser then opens over them and
        // hides the action bar.
        updateViewState(0);

        setPhotoChooserVisible(true);
    }

    /**
     * Treats a shared image as the item photo and shows it for cropping when it decodes;
     * APSC.isPremium is set before loading and is cleared again by updateViewState for states
     * below 3.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            pickedCount++;

            // Mode 4 sends the Uri decode into foregroundPhoto.
            mode = 4;
            resetBounds();

            frontBackButton.setBackgroundResource(R.drawable.selectable_icon_foreground);

            APSC.isPremium = true;
            loadImageFromUri(imageUri);
            if (APSC.foregroundPhoto != null) {
                showDefaultForeground();
            }
        }
    }

    public void showLongToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Rejects null or empty strings and any string containing the R.string.notrypathname text.
     */
    public boolean isValidPath(String string) {
        return !TextUtils.isEmpty(string) && !string.contains(getResources().getString(R.string.notrypathname));
    }

    /**
     * Resumes a web snapshot taken by captureWebView: with its path and both foreground bitmaps
     * present, the item view is redrawn and state 6 shown. onResume calls it for logged-in users.
     */
    void checkPendingTryOn() {
        if (APSC.snapshotPath != null && APSC.foregroundPhoto != null && APSC.scaledForegroundPhoto != null) {
            itemPhotoView.updateScaledBitmap();
            itemPhotoView.invalidate();
            cropPending = true;
            mode = 6;
            updateViewState(mode);
        }
    }

    /**
     * Same handling as handleSendImage, but only the first Uri of the list is decoded; the rest
     * are ignored.
     */
    void handleSendMultiple(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            pickedCount++;
            mode = 4;
            resetBounds();

            frontBackButton.setBackgroundResource(R.drawable.selectable_icon_foreground);

            APSC.isPremium = true;
            loadImageFromUri(imageUris.get(0));
            if (APSC.foregroundPhoto != null) {
                showDefaultForeground();
            }
        }
    }

    public void showCleanButtons() {
        trashButton.setVisibility(View.GONE);
        sidebarLayout.setVisibility(View.VISIBLE);
        sidebarLayout.bringToFront();
        copyrightText.setVisibility(View.VISIBLE);
        copyrightText.bringToFront();
        frontBackButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        cleanWidthButton.setVisibility(View.VISIBLE);
        okCleanButton.setVisibility(View.VISIBLE);

        cleanWidthButton.bringToFront();
        okCleanButton.bringToFront();
    }

    /**
     * Finishes item editing: crops the item when one is pending, then either starts AFLS when
     * logged in or places the crop over the background in state 9. Without a ready crop, a
     * logged-in user has APSC.isLoggedIn cleared and is sent to WebCouponActivity. cropPending is
     * cleared on every path, so a second call does not crop again.
     */
    public void onCaptureDone() {
        createCount++;

        if (cropPending) {
            // When nothing is pending, isTryOnReady keeps its old value.
            isTryOnReady = itemView.saveCroppedImage();
        }

        if (isTryOnReady && APSC.previewBitmap != null) {
            if (APSC.isLoggedIn) {
                Intent scoreIntent = new Intent(this, AFLS.class);
                scoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(scoreIntent);
            } else {
                mode = 9;
                addCurrentImageView();
                updateViewState(mode);
            }
        } else if (APSC.isLoggedIn) {
            APSC.isLoggedIn = false;
            Intent intent = new Intent(this, WebCouponActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        cropPending = false;
    }

    /**
     * Shares the last saved try-on picture with Instagram only; nothing happens until
     * saveTryOnImage has set APSC.savedPhotoPath. isNetworkConnected writes its answer to
     * APSC.showsTutorial, so after one successful check later shares skip the network test while
     * that flag stays true.
     */
    public void shareToInstagram() {
        if (!TextUtils.isEmpty(APSC.savedPhotoPath)) {
            if (!APSC.showsTutorial && !isNetworkConnected()) {
                showMessage("Device is not connected to network.", "Please turn on WiFi.");
            } else {
                String message = Constants.poweredByText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                String packageName = findInstagramPackage(shareIntent);
                if (packageName == null) {
                    showLongToast("Please install Instagram to proceed.");
                } else {
                    shareIntent.setPackage(packageName);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing what I like with you.");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                    File likedFile = new File(APSC.savedPhotoPath);
                    // If the saved file is gone, the intent is still sent, without EXTRA_STREAM.
                    if (likedFile != null && likedFile.exists()) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(likedFile));
                    }
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                }
            }
        }
    }

    /**
     * Writes the try-on counters and the three path sets to the shared preferences file; onPause
     * calls it and onResume reads the counters back.
     */
    public void saveCounters() {
        SharedPreferences.Editor prefEditor = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE).edit();
        prefEditor.putInt("numClicks", APSC.tryOnCount);
        prefEditor.putInt("numTryOns", APSC.tryTheLookUsed);

        // A set is written only when it has entries. An empty set, not yet read from preferences,
        // leaves the stored set as it was.
        if (APSC.likedSet != null && APSC.likedSet.size() > 0) {
            prefEditor.putStringSet(Constants.likedPhotosKey, APSC.likedSet);
        }

        if (APSC.viewedSet != null && APSC.viewedSet.size() > 0) {
            prefEditor.putStringSet(APSC.fitTreasureMarkers, APSC.viewedSet);
        }

        if (APSC.triedSet != null && APSC.triedSet.size() > 0) {
            prefEditor.putStringSet(APSC.ttlFitTreasures, APSC.triedSet);
        }

        prefEditor.commit();
    }

    /**
     * Zeroes createCount, pickedCount and counterC to counterK on each resume; counterA, counterB
     * and receivedTextCount keep their values.
     */
    protected void resetCounters() {
        createCount = 0;
        pickedCount = 0;
        counterC = 0;
        counterD = 0;
        counterE = 0;
        counterF = 0;
        counterG = 0;
        counterH = 0;
        counterI = 0;
        counterJ = 0;
        counterK = 0;
    }

    /**
     * Displays APSC.backgroundPhoto and refreshes the view state; when a cropped item is ready it
     * switches to placement state 9 so the item shows over the new background. A null background
     * changes nothing.
     */
    public void showBackground() {
        if (APSC.backgroundPhoto != null) {
            resetBounds();

            zoomImageView.setImageBitmap(APSC.backgroundPhoto);
            zoomImageView.invalidate();
            if (isTryOnReady && APSC.previewBitmap != null) {
                mode = 9;
            }
            updateViewState(mode);
        }
    }

    /**
     * Shows the item for cropping, decoding the bundled showcase_wait drawable when no foreground
     * is loaded. The safe area and canvas are reset before the item view rescales, and cropPending
     * is set so onCaptureDone will crop.
     */
    public void showDefaultForeground() {
        if (APSC.foregroundPhoto == null) {
            APSC.foregroundPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.showcase_wait);
        }
        resetBounds();
        itemPhotoView.updateScaledBitmap();
        itemPhotoView.invalidate();
        cropPending = true;

        // With mode 3 or 4 this opens the item frames and moves mode on to 7.
        updateViewState(mode);
    }

    /**
     * Restores APSC.safeRect to the full portrait screen and clears itemView's canvas; before
     * itemView exists only the rect is reset.
     */
    public void resetBounds() {
        // reset the screen bounds
        if (APSC.safeRect != null) {
            APSC.safeRect.set(0, 0, APSC.screenShortSide, APSC.screenLongSide);
        }
        if (itemView != null) {
            itemView.resetCanvas();
        }
    }

    /**
     * Replaces whatever topFrame holds with one new ImageView for APSC.previewBitmap, sized and
     * positioned from the preview fields and moved through ImageTouchListener.
     */
    public void addCurrentImageView() {
        if (isTryOnReady && APSC.previewBitmap != null) {
            topFrame.removeAllViews();
            // Math.random() lies in [0, 1), so the cast yields 0 to 999; for example 0.4567 gives
            // 456.
            int imageId = (int) (Math.random() * 1000);
            currentImageView = new ImageView(this);
            currentImageView.setLayoutParams(new ViewGroup.LayoutParams(APSC.previewWidth, APSC.previewHeight));
            currentImageView.setX(APSC.previewLeft);
            currentImageView.setY(APSC.previewTop);
            currentImageView.setDrawingCacheEnabled(true);
            topFrame.addView(currentImageView);
            currentImageView.setImageBitmap(APSC.previewBitmap);
            currentImageView.setId(imageId);
            currentImageView.setOnTouchListener(new ImageTouchListener(this));

            currentImageView.setVisibility(View.VISIBLE);
            currentImageView.invalidate();
            currentImageView.requestFocus();
        }
    }

    /**
     * Stacks a screen-sized overlay view on topFrame above the placed items; saveTryOnImage draws
     * it too while it is shown, and the removeAllViews in addCurrentImageView drops it.
     */
    public void addOverlayView() {
        overlayView = new DrawingView(this);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(APSC.screenShortSide, APSC.screenLongSide));
        topFrame.addView(overlayView);

        overlayView.setVisibility(View.VISIBLE);
        overlayView.invalidate();
        topFrame.invalidate();

        overlayView.bringToFront();
        overlayView.requestFocus();
    }

    /**
     * The requestCode is the mode the photo was requested for.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 3 read the camera file at APSC.cameraPhotoPath through loadCameraImage, while 2
        // and 4 decode the returned Uri. Codes 1 and 2 fill backgroundPhoto, and 3 and 4 fill foregroundPhoto.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    loadCameraImage();
                    if (APSC.backgroundPhoto != null) {
                        showBackground();
                    }
                    if (APSC.foregroundPhoto == null) {
                        showLongToast("Now choose a foreground photo.");
                    }
                    // Only the first background result reopens the chooser so the item can be
                    // picked next; photoPickState stays 1 from then on.
                    if (photoPickState == 0) {
                        photoPickState = 1;
                        setPhotoChooserVisible(true);
                        return;
                    }
                }
                return;
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        loadImageFromUri(imageUri);
                    }
                    // A failed decode stops here without changing the view.
                    if (APSC.backgroundPhoto == null) {
                        Logger.logErrorMessage("AST", "image loading error.");
                        return;
                    }
                    showBackground();
                    if (APSC.foregroundPhoto == null) {
                        showLongToast("Now choose a foreground photo.");
                    }
                    if (photoPickState == 0) {
                        photoPickState = 1;
                        setPhotoChooserVisible(true);
                        return;
                    }
                }
                return;
            case 3:
                if (resultCode == RESULT_OK) {
                    loadCameraImage();
                    if (APSC.foregroundPhoto != null) {
                        showDefaultForeground();
                    }
                    if (APSC.backgroundPhoto == null) {
                        showLongToast("Now choose a background photo.");
                        return;
                    }
                }
                return;
            case 4:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        loadImageFromUri(imageUri);
                    }
                    if (APSC.foregroundPhoto != null) {
                        showDefaultForeground();
                    }
                    if (APSC.backgroundPhoto == null) {
                        showLongToast("Now choose a background photo.");
                    }
                }
                break;
            // Codes 10 and 11 add click rewards whatever resultCode is.
            case 10:
                countClick(APSC.rewardClicks);
                return;
            case 11:
                countClick(APSC.bonusClicks);
                return;
            // Only codes 4 and 30002 reach the billing helper below.
            case 30002:
                break;
            default:
                return;
        }
        // Pass on the activity result to the helper for handling
        if (APSC.billingHelper != null) {
            APSC.billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases the large views before leaving: skipSaveFlag makes the next countClick add nothing,
     * and mode 0 lets a new instance's onResume take the incoming-intent path.
     */
    @Override
    public void onBackPressed() {
        skipSaveFlag = true;
        APSC.isRotating = false;

        if (zoomImageView != null) {
            zoomImageView.destroyDrawingCache();
            zoomImageView.setImageDrawable(null);
        }

        if (itemPhotoView != null) {
            itemPhotoView.destroyDrawingCache();
            itemPhotoView.setImageDrawable(null);
        }

        if (itemView != null) {
            itemView.destroyDrawingCache();
            itemView = null;
        }

        if (foregroundView != null) {
            foregroundView.destroyDrawingCache();
            foregroundView = null;
        }

        // webView and topFrame are static, so after they are nulled here the static helpers cannot
        // use them until initViews runs again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (topFrame != null) {
            topFrame.destroyDrawingCache();
            topFrame = null;
        }

        resetBounds();
        mode = 0;
        super.onBackPressed();
    }

    /**
     * Sets up a full-screen window with the soft keyboard hidden, shows the EULA when it has not
     * been accepted, then inflates the layout and builds the views; layout setup goes on whether
     * or not the EULA is accepted.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(winParams);

        // requestWindowFeature has to come before setContentView, and fullLayoutParams has to
        // exist before initViews hands it to zoomImageView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (!EulaManager.isEulaAccepted(this)) {
            EulaManager.showEula(false, this);
        }

        setContentView(R.layout.layout_looktry);

        actionBar = getActionBar();
        fullLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_snaptry, menu);
        return true;
    }

    /**
     * Same release as onBackPressed plus backgroundFrame, but mode, skipSaveFlag and the bounds
     * are left as they are.
     */
    @Override
    public void onDestroy() {
        if (zoomImageView != null) {
            zoomImageView.destroyDrawingCache();
            zoomImageView.setImageDrawable(null);
        }

        if (itemPhotoView != null) {
            itemPhotoView.destroyDrawingCache();
            itemPhotoView.setImageDrawable(null);
        }

        if (itemView != null) {
            itemView.destroyDrawingCache();
            itemView = null;
        }

        if (foregroundView != null) {
            foregroundView.destroyDrawingCache();
            foregroundView = null;
        }

        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        if (topFrame != null) {
            topFrame.destroyDrawingCache();
            topFrame = null;
        }

        if (backgroundFrame != null) {
            backgroundFrame.destroyDrawingCache();
            backgroundFrame = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                openHome();
                return true;
            case R.id.menu_fittingroom:
                // The liked set is read from preferences only while it is empty in memory.
                if (APSC.likedSet.size() < 1) {
                    SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
                    // A copy: SharedPreferences writes nothing for the very set it handed out.
                    APSC.likedSet = new HashSet<String>(settings.getStringSet(Constants.likedPhotosKey, new HashSet<String>()));
                }
                APSC.styleLabel = Constants.FITTING_ROOM_STYLE;
                Intent fittingRoomIntent = new Intent(this, FittingRoomActivity.class);
                fittingRoomIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fittingRoomIntent.putExtra(Constants.EXTRA_SOURCE, Constants.SOURCE_TRY_ON);
                startActivity(fittingRoomIntent);
                return true;
            case R.id.menu_share:
                // Share saves a fresh composite first, so shareImage sends the picture just
                // written to APSC.savedPhotoPath; if saving draws nothing, the previous path is
                // shared.
                ++APSC.sharedOtherSocialMedia;
                saveTryOnImage();
                shareImage();
                return true;
            case R.id.menu_score:
                Intent scoreboardIntent = new Intent(this, ScoreboardActivity.class);
                scoreboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(scoreboardIntent);
                return true;
            case R.id.menu_userphoto:
                ++APSC.usedPhotos;
                setPhotoChooserVisible(true);
                return true;
            case R.id.menu_save:
                // Saving spends one click: tryOnCount drops by one and coinsUsed rises whether or
                // not saveTryOnImage writes a file.
                APSC.savedTryOns++;
                APSC.tryOnCount--;
                APSC.coinsUsed++;
                saveTryOnImage();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Background tasks are cancelled and the counters written before the activity leaves the
     * foreground; onResume reads them back.
     */
    @Override
    protected void onPause() {
        if (siteCheckTask != null) {
            siteCheckTask.cancel(true);
        }
        if (updateTask != null) {
            updateTask.cancel(true);
        }
        saveCounters();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Reloads the counters, with 5 clicks and 0 try-ons when nothing is stored, resets the
        // session counters and bounds, and shows the background again.
        super.onResume();

        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
        APSC.tryOnCount = settings.getInt("numClicks", 5);
        APSC.tryTheLookUsed = settings.getInt("numTryOns", 0);
        resetCounters();
        resetBounds();
        if (APSC.backgroundPhoto == null) {
            showBackground();
        } else {
            zoomImageView.setImageBitmap(APSC.backgroundPhoto);
            zoomImageView.invalidate();
        }

        // Logged-in users continue a pending web snapshot; other users get the shared-intent
        // routing.
        if (APSC.isLoggedIn) {
            if (updateTask == null && !APSC.optionMap.isEmpty()) {
                updateTask = new UpdateTask();
                updateTask.execute();
            }
            checkPendingTryOn();
        } else if (mode != 2 && mode != 1 && mode != 3 && mode != 4) {
            // getIntent() returns the same launch intent on every resume, but handleIncomingIntent
            // clears its action, so a shared item is handled only on the first resume; modes 1–4
            // skip this step.
            handleIncomingIntent();
        }
    }

    /**
     * Opens a chooser for any image picker with mode as the request code; onActivityResult decodes
     * the returned Uri only for codes 2 and 4.
     */
    public void pickImage() {
        Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK);
        choosePhotoIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(choosePhotoIntent, "Choose a picture to use"), mode);
    }

    /**
     * Flips the background upside down (rows reversed, not mirrored sideways) and shows it.
     * flipUpsideDown recycles and replaces APSC.defaultBitmap itself, so the result is copied into
     * backgroundPhoto before that bitmap is recycled.
     */
    public void invertImage() {
        if (APSC.backgroundPhoto != null) {
            ImageSaver.recycleBitmap(APSC.defaultBitmap);

            APSC.defaultBitmap = flipUpsideDown(APSC.backgroundPhoto);
            if (APSC.defaultBitmap != null) {
                APSC.backgroundPhoto = APSC.defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                showBackground();
                ImageSaver.recycleBitmap(APSC.defaultBitmap);
            }
        }
    }

    /**
     * Starts ACM with NEW_TASK and CLEAR_TOP; the action bar's home item calls it.
     */
    public void openHome() {
        Intent intent = new Intent(this, ACM.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same checks as shareToInstagram, but the picture goes to whatever app the user picks from a
     * chooser.
     */
    public void shareImage() {
        if (!TextUtils.isEmpty(APSC.savedPhotoPath)) {
            if (!APSC.showsTutorial && !isNetworkConnected()) {
                showMessage("Device is not connected to network.", "Please turn on WiFi.");
            } else {
                String message = Constants.poweredByText;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing what I like with you.");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                File likedFile = new File(APSC.savedPhotoPath);
                if (likedFile != null && likedFile.exists()) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(likedFile));
                }
                startActivity(Intent.createChooser(shareIntent, "Share try-on photo?"));
            }
        }
    }

    /*
     * Draws the background and the placed items into one picture, stamps it
     * and saves it to the pictures folder.
     */
    public void saveTryOnImage() {
        int textX = 0;
        whitePaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3.0F);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.SERIF);
        textPaint.setTextSize(14.0F);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.DKGRAY);
        // Needs a backgroundPhoto of at least 100 bytes and a scaledForegroundPhoto of at least 50. Otherwise nothing is
        // drawn or saved.
        if (APSC.backgroundPhoto != null && APSC.backgroundPhoto.getByteCount() >= 100 && APSC.scaledForegroundPhoto != null && APSC.scaledForegroundPhoto.getByteCount() >= 50) {
            // The composite is a screen-sized portrait bitmap filled white, so areas the layers
            // leave uncovered stay white.
            Bitmap bitmap = Bitmap.createBitmap(APSC.screenShortSide, APSC.screenLongSide, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawColor(Color.WHITE);
            if (zoomImageView != null && canvas != null && bitmap != null) {
                // Layers go in order: the background view, then each shown child of topFrame from
                // its drawing cache, placed with the child's transform matrix so its scale,
                // rotation and translation carry over.
                zoomImageView.draw(canvas);
                int childCount = topFrame.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    if (topFrame.getChildAt(index).isShown()) {
                        topFrame.getChildAt(index).invalidate();
                        topFrame.getChildAt(index).buildDrawingCache(true);
                        canvas.drawBitmap(topFrame.getChildAt(index).getDrawingCache(true), topFrame.getChildAt(index).getMatrix(), null);
                    }
                }
                zoomImageView.getWidth();
                zoomImageView.getHeight();
                // The stamp sits 4 px in from the left and 4 px above the bottom of the background
                // view, e.g. at (4, 1796) for an 1800 px tall view; with a crop rect from left 100
                // to bottom 1500 it moves to (104, 1496) so it stays inside the crop.
                int textY = zoomImageView.getHeight();
                if (APSC.isRotating && !APSC.cropRect.isEmpty()) {
                    APSC.cropRect.width();
                    APSC.cropRect.height();
                    textX = APSC.cropRect.left;
                    textY = APSC.cropRect.bottom;
                }
                textX += 4;
                textY -= 4;
                canvas.drawText("Powered by http://fitstudio.example/gallery", textX, textY, textPaint);
                if (APSC.isRotating && !APSC.cropRect.isEmpty()) {
                    // The crop is taken after the stamp is drawn, so the cropped picture carries
                    // it; the crop rect has to lie inside the composite for createBitmap to
                    // succeed.
                    APSC.croppedBitmap = Bitmap.createBitmap(bitmap, APSC.cropRect.left, APSC.cropRect.top, APSC.cropRect.width(), APSC.cropRect.height());
                    bitmap = APSC.croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    ImageSaver.recycleBitmap(APSC.croppedBitmap);
                }
                // Same quality rule as captureWebView: 85 above APSC.maxImageBytes, otherwise 100.
                int quality = bitmap.getByteCount() > APSC.maxImageBytes ? 85 : 100;
                String stamp = DateUtils.getHourStamp();
                // The thumbnail name shares the stamp with the image, but only the full image is
                // written here.
                APSC.savedImageName = APSC.drasaViaName + "_" + stamp + Constants.IMAGE_EXTENSION;
                APSC.savedThumbName = APSC.thumbPrefix + "_" + stamp + Constants.THUMB_EXTENSION;
                FileOutputStream fos = null;
                try {
                    File file = new File(APSC.picturesDir, APSC.savedImageName);
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                    // savedPhotoPath is set only after compress has run; shareImage and
                    // shareToInstagram send this path.
                    APSC.savedPhotoPath = file.getAbsolutePath();
                    APSC.likedSet.add(APSC.savedPhotoPath);
                    APSC.tryTheLookUsed++;
                    // scanFile adds the picture to the media store; MediaScanListener receives the
                    // scan result.
                    MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScanListener(this));
                    SharedPreferences.Editor prefEditor = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE).edit();
                    prefEditor.putStringSet(Constants.likedPhotosKey, APSC.likedSet);
                    prefEditor.putInt("numTryOns", APSC.tryTheLookUsed);
                    prefEditor.commit();
                } catch (IOException e) {
                    Logger.logError("FitStudio", "Image dump failed", e);
                } finally {
                    try {
                        fos.close();
                    } catch (Throwable t) {
                    }
                }
                // The composite, or its cropped copy, is recycled once written.
                ImageSaver.recycleBitmap(bitmap);
            }
        }
    }

    /**
     * Reports whether any network is connected or connecting and writes the same answer to
     * APSC.showsTutorial, which the share methods test before calling this.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if ((cm.getActiveNetworkInfo() != null)
                && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
            APSC.showsTutorial = true;
            return true;
        } else {
            APSC.showsTutorial = false;
            return false;
        }
    }
}
