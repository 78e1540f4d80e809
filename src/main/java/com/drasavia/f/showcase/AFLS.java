/*
 * An Android try-on screen that lays product cut-out images over a background photo, so the user
 * can arrange them and save or share the composite. Catalog keys from APSC.activeItems fill
 * itemGallery; choosing one decodes its image into APSC.overlayDrawable and then adds, replaces or
 * refreshes child views of itemsLayer, which sits above tryOnImage. Most state is static, both
 * here and in APSC, so the static helpers work only after initViews has assigned itemsLayer,
 * decodeOptions and resources. onCreate builds the views, onResume reloads the item list and lays
 * out the starting items, and onPause saves preferences and reports the session. Camera, album and
 * billing results come back through onActivityResult under request codes 1, 2 and 30002.
 */
package com.drasavia.f.showcase;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pinterest.pinit.PinItButton;
import com.drasavia.billing.util.FlowCallback;
import com.drasavia.billing.util.PurchaseCallback;
import com.drasavia.catalog.ACM;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.earring.R;
import com.drasavia.drawing.DrawingView;
import com.drasavia.gallery.AM;
import com.drasavia.showcase.FittingRoomActivity;
import com.drasavia.showcase.UserGuideActivity;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.ScoreboardActivity;
import com.drasavia.showcase.AUR;
import com.drasavia.showcase.DataSetWriter;
import com.drasavia.showcase.DateUtils;
import com.drasavia.showcase.PathUtils;
import com.drasavia.util.Constants;
import com.drasavia.util.ImageSaver;
import com.drasavia.util.Logger;
import com.drasavia.view.VR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides handling the activity lifecycle, the class is itemGallery's selection listener, so every
 * gallery selection reaches onItemSelected.
 */
public class AFLS extends android.support.v4.app.FragmentActivity implements
        AdapterView.OnItemSelectedListener {

    protected static int defaultScalePercent = 100;
    protected static int rotationAngle = 180;
    /**
     * Assigned in initViews and used by the static decoders when they wrap bitmaps in
     * BitmapDrawable.
     */
    protected static Resources resources;
    /**
     * Starts invisible in initViews and becomes visible only after saveSnapshot has written a
     * file, so pinning always has a saved image.
     */
    protected static com.pinterest.pinit.PinItButton pinButton;
    /**
     * The share panel. The share menu item toggles it, and showConfirmCrop forces it visible and
     * brings it to the front.
     */
    protected static RelativeLayout confirmCropLayout;
    protected static RelativeLayout selectPhotoLayout;
    private static ImageButton likeButton;
    private static ImageButton commentButton;
    private static ImageButton playButton;
    private static ImageButton shareButtonThree;
    private static ImageButton shareButtonTwo;
    private static ImageButton shareButtonOne;
    private static ImageButton cameraButton;
    private static ImageButton selectPhotoButtonOne;
    private static ImageButton selectPhotoButtonTwo;
    private static ImageButton selectPhotoButtonThree;
    /**
     * Backs itemGallery with itemKeys. refreshItemList and onResume call notifyDataSetChanged on
     * it after itemKeys changes.
     */
    private static ListImageAdapter itemAdapter;
    private static GalleryImageAdapter backgroundAdapter;
    protected static float scaleStartX = 0;
    protected static float scaleStartY = 0;
    private static Matrix transformMatrix = null;
    /**
     * Compared with 100 in saveSnapshot and onResume, where it decides whether the current photo
     * is kept or replaced by a preset background.
     */
    static int imageLoadCount = 0;
    /**
     * Shared decode options, created in initViews. Each failed decode in loadItemImage or
     * loadItemDrawable raises inSampleSize by one, and the raised value stays for every later
     * decode until initViews runs again.
     */
    public static BitmapFactory.Options decodeOptions = null;
    /**
     * Bitmap of preset bkgd1. It takes the place of APSC.fittingRoomPhoto when that is null, so
     * the visibility and save checks still see a photo.
     */
    protected static BitmapDrawable defaultBackground = null;
    /**
     * Once true, it allows hidden product views to be made visible again when they are moved or
     * transformed.
     */
    protected static boolean productVisible = false;

    /**
     * Holds the placed product views. Child order is drawing order, so the last child is on top,
     * and findItemAtPoint and removeSelectedItem scan from the end for that reason.
     */
    private static FrameLayout itemsLayer;
    static VR tryOnImage;
    /**
     * The view that move, transform and replace act on. findItemAtPoint sets it on a hit, and
     * onResume sets it to the topmost child.
     */
    static VR selectedItem;
    static DrawingView overlayView;
    /**
     * Index into itemKeys shared by the gallery selection and the slideshow. advanceSlideshow
     * wraps it to 0 and stopSlideshow clamps it before using it.
     */
    static int currentItemIndex = 0;
    /**
     * Id of the selected child. removeSelectedItem and duplicateSelectedItem find their view by
     * comparing it with child ids.
     */
    static int selectedItemId = 0;
    /**
     * When true, a new gallery choice changes only selectedItem; when false, refreshSelectedItems
     * and refreshItemScale apply it to every shown child.
     */
    static boolean replaceMode = true;
    /**
     * Guards startSlideshow against posting slideshowTask twice and tells stopSlideshow whether
     * there is anything to undo.
     */
    static boolean slideshowRunning = false;
    static boolean backgroundSwitched = false;
    // Set when onResume restores picked views, so the gallery's first report doesn't replace one.
    private boolean keepRestoredItems = false;
    /**
     * Drives the indeterminate progress indicator. It is set when a purchase flow starts and
     * cleared in onCreate.
     */
    static boolean purchaseInProgress = false;
    static int swooshSoundIndex = 0;
    static int photosUsedCount = 0;
    static int saveClickCount = 0;
    static int shareClickCount = 0;
    static int pinsClickCount = 0;
    static int instagramClickCount = 0;
    static int picturesTakenCount = 0;
    protected int activeSlot = 0;
    /**
     * Screen-sized canvas target created once in initViews and reused by each saveSnapshot, which
     * clears it before and after drawing.
     */
    protected Bitmap snapshotBitmap = null;
    protected boolean snapshotReady = false;
    protected boolean photoChanged = false;
    protected String pendingBackgroundPath = null;
    /**
     * Copies of the resource arrays made by cloneResourceArrays. backgroundIds is indexed by
     * APSC.clickCount in resetBackgroundImage.
     */
    static Integer[] thumbnailIds = null;
    static Integer[] backgroundIds = null;
    com.pinterest.pinit.PinItListener pinListener = new PinShareCallback(this);
    PurchaseCallback purchaseListener = new PurchaseResultListener(this);
    FlowCallback productListener = new EditorCallbackHolder(this);
    /**
     * Mirrors selectedItemId after each successful hit in findItemAtPoint.
     */
    private static int lastSelectedId = 0;
    /**
     * Item title read from the style details in selectItemAt and copied into APSC.itemTitle.
     */
    private static String currentTitle = "";
    private static int pendingBatchCount = 0;
    /**
     * Maps a style tag to the time in milliseconds when it started being shown. trackViewTime
     * moves single entries and trackAllViewTimes drains the whole map.
     */
    private static HashMap viewStartTimes = new HashMap();
    /**
     * Length in whole seconds of the last resume-to-pause span, computed in onPause and sent by
     * sendSessionAnalytics.
     */
    private static int catalogSessionSeconds = 0;
    private static int buyClickCount = 0;
    private static int adsShownCount = 0;
    private static int upgradeClickCount = 0;
    private static int subscribeClickCount = 0;
    private static int coinsUsedCount = 0;
    private static int newCoinsCount = 0;
    /**
     * Set by onBackPressed so that the next addClickCount call adds nothing; startUpgradePurchase
     * and startSubscribePurchase clear it.
     */
    private static boolean suppressClickCount = false;
    /**
     * Static, so the prompt is shown once per onResume and not once per slideshow start; onResume
     * clears it.
     */
    private static boolean replaceDialogShown = false;
    /**
     * Kept so onWindowFocusChanged can tell when the window lost focus to this prompt and not to
     * something else.
     */
    private AlertDialog replaceDialog;
    /**
     * Tracks the looping player, so startBackgroundMusic does not stack a second player over one
     * that is playing.
     */
    private static boolean musicPlaying = false;
    private static int itemsViewedCount = 0;
    private static int storeClickCount = 0;
    private static int detailsClickCount = 0;
    /**
     * resumeTimeMillis and pauseTimeMillis bound one session; onPause subtracts them to get
     * catalogSessionSeconds.
     */
    private static long resumeTimeMillis = 0;
    private static long pauseTimeMillis = 0;
    /**
     * Catalog keys in the key-set order of APSC.activeItems. A gallery position, currentItemIndex
     * and the slideshow all index into this list.
     */
    protected static List itemKeys = new ArrayList();
    /**
     * Holds the touch-rect crop of snapshotBitmap when saveSnapshot saves a cropped image.
     */
    protected Bitmap croppedBitmap = null;
    protected RelativeLayout mainLayout;
    Gallery itemGallery;
    Gallery backgroundGallery;
    SeekBar scaleSeekBar;
    SeekBar rotateSeekBar;
    ActionController actionController;
    boolean seekBarsVisible = false;
    /**
     * False while itemGallery is showing and true while backgroundGallery is; the change menu item
     * flips it.
     */
    private boolean galleryToggled = false;
    Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint();
    private LinearLayout pinButtonFrame;
    private FrameLayout ringFrame;
    private int themeId = -1;
    /**
     * Match-parent params created in onCreate before initViews runs, because initViews applies
     * them to tryOnImage.
     */
    private ViewGroup.LayoutParams fullLayoutParams;
    private boolean shareLayoutVisible = false;
    private long slideshowStartTime = 0;
    /**
     * Delay in milliseconds between slideshow ticks, used for both the first post and each repost.
     */
    private final long tickDelayMs = 1000;
    private final long transitionDelayMs = 800;
    long lastSaveMillis = 0;
    private static final String LOG_TAG = "Showcase";

    /**
     * Posted on itemsLayer's handler by startSlideshow and by advanceSlideshow on every tick, and
     * removed by stopSlideshow.
     */
    private final Runnable slideshowTask = new SlideshowTickRunnable(this);

    private MediaPlayer swooshPlayer;
    private MediaPlayer musicPlayer;

    /**
     * Seven preview entries paired by position with the seven full backgrounds below; a background
     * index must stay within 0 to 6.
     */
    private Integer[] thumbnailResources = new Integer[]{R.drawable.tbkgd1, R.drawable.tbkgd2,
            R.drawable.tbkgd3, R.drawable.tbkgd4,
            R.drawable.tbkgd5, R.drawable.tbkgd6,
            R.drawable.tbkgd7};
    private Integer[] backgroundResources = new Integer[]{R.drawable.bkgd1, R.drawable.bkgd2,
            R.drawable.bkgd3, R.drawable.bkgd4,
            R.drawable.bkgd5, R.drawable.bkgd6,
            R.drawable.bkgd7};

    /**
     * Static, so it needs initViews to have assigned confirmCropLayout; bringToFront keeps the
     * panel above itemsLayer and overlayView.
     */
    public static void showConfirmCrop() {

        confirmCropLayout.setVisibility(View.VISIBLE);
        confirmCropLayout.invalidate();
        confirmCropLayout.bringToFront();
    }

    /**
     * Sends three reports through APSC.mixpanel: a Catalog_Session event with this session's
     * counters, a Spot_Items event with catalog, time and tally data, and profile properties built
     * from a summary map. If anything throws, the remaining steps are skipped and one error line
     * is logged.
     */
    private void sendSessionAnalytics() {
        String catalogNamePref = PathUtils.getCatalogTagValue(APSC.shownCatalog);
        int currentHour = DateUtils.getCurrentHour();
        String viewedAtTime = DateUtils.getHourStamp();
        try {
            // Catalog
            JSONObject catalogJson = new JSONObject();
            catalogJson.put("catalog_name", catalogNamePref);
            catalogJson.put("viewed_at_time", viewedAtTime);
            catalogJson.put("hour_of_the_day", currentHour);
            catalogJson.put("catsession_viewed_seconds", catalogSessionSeconds);
            catalogJson.put("items_viewed", itemsViewedCount);
            catalogJson.put("pictures_taken", picturesTakenCount);
            catalogJson.put("photos_used", photosUsedCount);
            catalogJson.put("buy_clicks", buyClickCount);
            catalogJson.put("store_clicks", storeClickCount);
            catalogJson.put("save_clicks", saveClickCount);
            catalogJson.put("share_clicks", shareClickCount);
            catalogJson.put("details_clicks", detailsClickCount);
            catalogJson.put("pins_clicks", pinsClickCount);
            catalogJson.put("instagrams_clicks", instagramClickCount);
            catalogJson.put("ads_showed", adsShownCount);
            // track catalog session events
            APSC.mixpanel.track("Catalog_Session", catalogJson);

            // Items
            JSONObject itemsJson = new JSONObject();
            itemsJson.put("catalog_name", catalogNamePref);
            itemsJson.put("viewed_at_time", viewedAtTime);
            itemsJson.put("hour_of_the_day", currentHour);
            // Location goes in only when both coordinates are non-zero, as a joined string such as
            // "12.5_-3.25" for latitude 12.5 and longitude -3.25.
            if (APSC.latitude != 0 && APSC.longitude != 0) {
                itemsJson.put("mproxloc", APSC.latitude + "_" + APSC.longitude);
            }
            Set eventItems = APSC.tallies.keySet();
            for (Object item : eventItems) {
                itemsJson.put("spot_item", APSC.tallies.get(item));
            }
            //track sub event categories
            APSC.mixpanel.track("Spot_Items", itemsJson);
            //update catalog summary metrics
            Map map = new HashMap();
            map.put(catalogNamePref, catalogSessionSeconds);
            map.put("catsession_viewed_seconds", catalogSessionSeconds);
            map.put("items_viewed", itemsViewedCount);
            map.put("pictures_taken", picturesTakenCount);
            map.put("photos_used", photosUsedCount);
            map.put("buy_clicks", buyClickCount);
            map.put("store_clicks", storeClickCount);
            map.put("save_clicks", saveClickCount);
            map.put("share_clicks", shareClickCount);
            map.put("details_clicks", detailsClickCount);
            map.put("pins_clicks", pinsClickCount);
            map.put("instagrams_clicks", instagramClickCount);
            map.put("upgrade_clicks", upgradeClickCount);
            map.put("subscribe_clicks", subscribeClickCount);
            map.put("ads_showed", adsShownCount);
            map.put("new_coins", newCoinsCount);
            map.put("coins_used", coinsUsedCount);
            APSC.mixpanel.getPeople().setMap(map);
            APSC.mixpanel.getPeople().setMap(APSC.tallies);
            APSC.mixpanel.getPeople().set(itemsJson);
            // Buy records are sent once and then cleared, so the next session reports only
            // purchases made after this point.
            if (!APSC.buyList.isEmpty()) {
                map.put("buy_records_num", APSC.buyList.size());
                JSONArray buyRecords = new JSONArray(APSC.buyList);
                APSC.mixpanel.getPeople().set("buy_records", buyRecords);
                APSC.buyList.clear();
            }
            if (APSC.isUpgraded) {
                APSC.mixpanel.getPeople().set("trythelook_upgrade", "yes");
            } else {
                APSC.mixpanel.getPeople().set("trythelook_upgrade", "no");
            }
        } catch (Exception e) {
            Logger.logErrorMessage("AFLS", "JSON format error.");
        }
    }

    /**
     * Reloads APSC.tryOnCount from the saved preferences, then opens the scoreboard once every ten
     * calls. The remainder is taken before the increment, so launchCount values 0, 10, 20 open it
     * and 1 to 9 do not.
     */
    private void incrementClickCounter() {

        APSC.tryOnCount = getSharedPreferences(
                getResources().getString(R.string.showcasepreferences), MODE_PRIVATE).getInt(
                "numClicks", 0);
        int modc = APSC.launchCount % 10;
        APSC.launchCount++;
        if (modc == 0) {
            Intent scoreboardIntent = new Intent(this,
                    ScoreboardActivity.class);
            scoreboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(scoreboardIntent);
        }
    }

    /**
     * Hit-tests from the topmost child down and returns the index of the first shown child whose
     * centre is less than 70 px across and 150 px down from the touch, or -1. The centre is
     * translation plus half the size: translationX 100 with width 200 gives centreX 200, so a
     * touch at x 260 hits (60 < 70) and one at x 275 misses.
     */
    public static int findItemAtPoint(float touchX, float touchY) {

        // check whether the touch point touched any child view
        for (int i = itemsLayer.getChildCount() - 1; i >= 0; i--) {
            if (itemsLayer.getChildAt(i).isShown()) {
                Rect hitRect = new Rect();
                itemsLayer.getChildAt(i)
                        .getLocalVisibleRect(hitRect);
                int centerX = (int) itemsLayer.getChildAt(i).getTranslationX()
                        + itemsLayer.getChildAt(i).getWidth() / 2;
                int centerY = (int) itemsLayer.getChildAt(i).getTranslationY()
                        + itemsLayer.getChildAt(i).getHeight() / 2;
                if (Math.abs(centerX - touchX) < 70 && Math.abs(centerY - touchY) < 150) {
                    // A hit updates the shared selection in one place: selectedItemId, the current
                    // style from the view's tag, selectedItem and lastSelectedId.
                    selectedItemId = itemsLayer.getChildAt(i).getId();
                    APSC.currentStyle = (String) itemsLayer.getChildAt(i)
                            .getTag();
                    selectedItem = ((VR) itemsLayer.getChildAt(i));

                    lastSelectedId = selectedItemId;
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the sample size for a decode. Both ratios use integer division before widening to
     * double, so they are whole numbers, and the result is that ratio plus one. A 4000x3000 photo
     * for a 1080x1920 screen gives 4000/1920 = 2 and 3000/1080 = 2, so it returns 3. An image
     * smaller than the request keeps 1 and returns 2, so the result is never below 2.
     */
    public static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {

        // Ratio of the image sides to the requested sides
        double inSampleSize = 1;
        int imageSize = Math.max(width, height);
        int reqSize = Math.max(reqWidth, reqHeight);
        // When the image is larger, a requested side of 0 makes the integer division throw
        // ArithmeticException, so the screen sides must be set by initViews first.
        if (imageSize > reqSize) {
            double ratioMax = Math.max(width, height) / Math.max(reqWidth, reqHeight);
            double ratioMin = Math.min(width, height) / Math.min(reqWidth, reqHeight);
            if (ratioMax > ratioMin) {
                inSampleSize = Math.ceil(ratioMax);
            } else {
                inSampleSize = Math.ceil(ratioMin);
            }
        }
        if (inSampleSize > Math.round(inSampleSize)) {
            return (int) Math.round(inSampleSize) + 2;
        }
        return (int) Math.round(inSampleSize) + 1;
    }

    /**
     * Rotates a landscape bitmap 90 degrees clockwise into a new portrait bitmap. Portrait or
     * square input is returned unchanged, and null returns null. The result is APSC.defaultBitmap
     * itself, which a later call to this method or to flipBitmapVertical recycles, so callers copy
     * it when they keep it.
     */
    public static Bitmap rotateBitmapClockwise(Bitmap sourceBitmap) {

        Bitmap rotatedBitmap = null;
        if (sourceBitmap == null) {
            return sourceBitmap;
        }
        if (sourceBitmap.getHeight() < sourceBitmap.getWidth()) {
            int h = sourceBitmap.getHeight();
            int w = sourceBitmap.getWidth();
            // The previous shared bitmap is recycled before the new one is created, so anything
            // still using it must already hold its own copy.
            ImageSaver.recycleBitmap(APSC.defaultBitmap);
            APSC.defaultBitmap = Bitmap.createBitmap(h, w,
                    Bitmap.Config.ARGB_8888);

            int[] pin = new int[h * w];
            int[] pout = new int[h * w];
            sourceBitmap.getPixels(pin, 0, w, 0, 0, w, h);

            for (int x = 0; x < h; x++) {
                for (int y = 0; y < w; y++) {
                    if (w - y - 1 < 0 || w - y - 1 > w - 1) {
                        continue;
                    }
                    if (x < 0 || x > h - 1) {
                        continue;
                    }
                    if (y * h + x > (pout.length - 1)) {
                        continue;
                    }
                    if (x * w + (w - y - 1) > (pin.length - 1)) {
                        continue;
                    }
                    // Input row x, column c becomes output row c, column h-1-x. For a bitmap 4
                    // wide and 2 high, the top-left pixel ends at the top-right of the 2-wide,
                    // 4-tall result.
                    pout[(w - y - 1) * h + (h - x - 1)] = pin[(w - y - 1) + (x * w)];
                }
            }
            APSC.defaultBitmap.setPixels(pout, 0, h, 0, 0, h, w);
            rotatedBitmap = APSC.defaultBitmap;
        } else {
            rotatedBitmap = sourceBitmap;
        }
        return rotatedBitmap;
    }

    /**
     * Queries the activities that can handle the intent and returns the Instagram package name if
     * one of them belongs to it. It returns null when none does or the query gives null.
     */
    private String findInstagramPackage(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null) {
            // Loop through potential matches, looking for Instagram
            for (ResolveInfo info : resolveInfos) {
                String packageName = info.activityInfo.packageName;
                if ("com.instagram.android".equals(packageName)) {
                    return packageName;
                }
            }
        }
        return null;
    }

    private void showMessageDialog(CharSequence title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // MessageDialogDismissListener handles OK. The dialog has no other buttons.
        builder.setPositiveButton("OK", new MessageDialogDismissListener(this)).show();
    }

    /**
     * Closes the timer for lastTag and opens one for tagName. Only spans from 3 seconds to under
     * 30 minutes reach APSC.addToTally. For example, 2,500 ms counts as 2 s and is dropped,
     * while 45,000 ms adds 45. The lastTag entry is removed whether or not it counted, and tagName
     * is always restamped, replacing any earlier start.
     */
    public static void trackViewTime(String lastTag, String tagName) {

        long newStartTime = System.currentTimeMillis();
        long lastStartTime = 0;
        if (!TextUtils.isEmpty(lastTag)) {
            if (!viewStartTimes.isEmpty() && viewStartTimes.containsKey(lastTag)) {
                try {
                    lastStartTime = (Long) viewStartTimes.get(lastTag);
                    int elapsedSeconds = (int) ((newStartTime - lastStartTime) / 1000);
                    if (elapsedSeconds >= 3 && elapsedSeconds < (60 * 30)) {
                        APSC.addToTally(lastTag, elapsedSeconds);
                    }
                    viewStartTimes.remove(lastTag);
                } catch (Exception e) {

                }
            }
        }
        viewStartTimes.put(tagName, newStartTime);
    }

    /**
     * Saves first so that recordSaveClick, through savePreferences, stores the path of the file
     * just written.
     */
    final void saveAndRecord() {

        saveSnapshot();
        recordSaveClick();
    }

    /**
     * Ticks run on itemsLayer's handler, so itemsLayer must be attached to a window. The replace
     * prompt appears on the first start after each onResume. Music plays only when
     * APSC.soundEnabled is set.
     */
    final void startSlideshow() {

        // Ignoring repeat starts keeps slideshowTask posted once. A second post would make the
        // items change twice per tick.
        if (slideshowRunning) {
            return;
        }
        if (!replaceDialogShown) {
            showReplaceDialog();
            replaceDialogShown = true;
        }
        playButton.setBackgroundResource(R.drawable.selectable_icn_pause);
        playButton.invalidate();
        slideshowRunning = true;
        itemsLayer.getHandler().postDelayed(slideshowTask, tickDelayMs);
        slideshowStartTime = SystemClock.uptimeMillis();
        if (APSC.soundEnabled) {
            startBackgroundMusic(0);
        }
    }

    /**
     * Only acts while running. It leaves the item the slideshow stopped on as the current style,
     * selects it in itemGallery and shows the play icon again.
     */
    final void stopSlideshow() {

        if (slideshowRunning) {
            // The index can be out of range if itemKeys shrank during the run, so it falls back to
            // 0 before itemKeys.get.
            if (currentItemIndex < 0 || currentItemIndex >= itemKeys.size()) {
                currentItemIndex = 0;
            }
            APSC.currentStyle = (String) itemKeys.get(currentItemIndex);
            selectItemAt(currentItemIndex);
            playButton.setBackgroundResource(R.drawable.selectable_icn_play);
            playButton.invalidate();
            itemGallery.setSelection(currentItemIndex);
            itemGallery.invalidate();
            slideshowRunning = false;
            // Once itemsLayer is detached the handler is null; the check skips removing callbacks
            // in that case and still resets the flags.
            if (itemsLayer.getHandler() != null) {
                itemsLayer.getHandler().removeCallbacks(slideshowTask);
            }
            if (musicPlaying) {
                stopBackgroundMusic();
            }
        }
    }

    /**
     * stop, reset and release free the player, and clearing the field lets startBackgroundMusic
     * create a fresh one next time.
     */
    private void stopBackgroundMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
        }
        musicPlaying = false;
    }

    /**
     * APSC.clickCount must be a valid index into backgroundIds, which holds 0 to 6.
     */
    private void resetBackgroundImage() {
        tryOnImage.setImageResource(backgroundIds[APSC.clickCount]);
        tryOnImage.invalidate();
    }

    /**
     * Copies so that the arrays the galleries use are separate from the instance's own resource
     * arrays.
     */
    private void cloneResourceArrays() {
        thumbnailIds = thumbnailResources.clone();
        backgroundIds = backgroundResources.clone();
    }

    /**
     * Returns a new bitmap with the rows in reverse order: for height 3, output row 0 takes input
     * row 2, row 1 stays and row 2 takes row 0. Like the rotation helper, it writes into
     * APSC.defaultBitmap after recycling the previous one and returns that shared bitmap; null
     * input returns null.
     */
    public static Bitmap flipBitmapVertical(Bitmap sourceBitmap) {

        if (sourceBitmap == null) {
            return null;
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        ImageSaver.recycleBitmap(APSC.defaultBitmap);
        APSC.defaultBitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);

        int[] pin = new int[w * h];
        int[] pout = new int[w * h];
        sourceBitmap.getPixels(pin, 0, w, 0, 0, w, h);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                if (h - y - 1 < 0 || h - y - 1 > h - 1) {
                    continue;
                }
                if (x < 0 || x > w - 1) {
                    continue;
                }
                if (y * w + x > (pout.length - 1)) {
                    continue;

                }
                if ((h - y - 1) * w + x > (pin.length - 1)) {
                    continue;
                }
                pout[y * w + x] = pin[(h - y - 1) * w + x];

            }
        }
        APSC.defaultBitmap.setPixels(pout, 0, w, 0, 0, w, h);
        return APSC.defaultBitmap;
    }

    /**
     * Moves selectedItem so that the touch point minus the stored pivot becomes its translation,
     * then recomputes the pivot from the view's layout bounds. With pivotX 150 and a touch at x
     * 400, translationX becomes 250. It acts only while APSC.activeIndex is 0 or more, and
     * selectedItem must be non-null then.
     */
    public static void moveSelectedItem(float x, float y) {

        if (APSC.activeIndex >= 0) {
            selectedItem.setTranslationX(x - APSC.pivotX);
            selectedItem.setTranslationY(y - APSC.pivotY);
            APSC.pivotX = (selectedItem.getLeft() + selectedItem.getRight()) / 2;
            APSC.pivotY = (selectedItem.getTop() + selectedItem.getBottom()) / 2;
            // A hidden item comes back on a move only after productVisible has been set by a
            // background or flip.
            if (selectedItem.getVisibility() != View.VISIBLE && productVisible) {
                selectedItem.setVisibility(View.VISIBLE);
            }
            selectedItem.invalidate();
            itemsLayer.invalidate();
            itemsLayer.requestFocus();
        }
    }

    /**
     * The OK listener gets the inflated view so it can read the typed comment; Cancel only
     * dismisses. The result is always true.
     */
    boolean showCommentDialog(CharSequence title) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_comment, null);
        new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).
                setTitle(title).setView(view).setPositiveButton(R.string.ok, new CommentDialogClickListener(this, view)).
                setNegativeButton(R.string.cancel, new DismissDialogListener(this))
                .show();
        return true;
    }

    /**
     * Decodes the cut-out for imageId into the shared APSC.overlayDrawable. The overlay is cleared
     * first, so a missing file leaves it null and saveSnapshot then returns without saving. Every
     * non-empty id counts as an item viewed, even if its file is missing.
     */
    public static void loadItemImage(String imageId) {

        if (!TextUtils.isEmpty(imageId)) {
            itemsViewedCount++;
            APSC.overlayDrawable = null;
            String imageName = PathUtils.buildAlphaImageName(imageId);
            File imageFile = new File(APSC.showcaseAlphaImageDir,
                    imageName);
            if (imageFile != null && imageFile.exists()
                    && imageFile.canRead()) {
                // A previous decode can leave its size in outWidth and outHeight; resetting them
                // to -1 keeps stale sizes out of the next result.
                if (decodeOptions != null && (decodeOptions.outHeight > 0)
                        && (decodeOptions.outWidth > 0)) {
                    decodeOptions.outHeight = -1;
                    decodeOptions.outWidth = -1;
                }
                // decodeOptions is dereferenced here, so this must run after initViews has created
                // it.
                decodeOptions.inMutable = true;
                try {
                    APSC.overlayDrawable = new BitmapDrawable(
                            resources, BitmapFactory.decodeFile(imageFile
                            .getAbsolutePath(), decodeOptions)
                    );
                } catch (Exception | OutOfMemoryError e) {
                    decodeOptions.inSampleSize = Math.max(decodeOptions.inSampleSize, 1) + 1;
                    APSC.overlayDrawable = new BitmapDrawable(
                            resources, BitmapFactory.decodeFile(imageFile
                            .getAbsolutePath(), decodeOptions)
                    );
                }
            } else {
                Logger.logErrorMessage(LOG_TAG,
                        "Could not find the image file.");
            }
        }
    }

    /**
     * Same lookup and decode as loadItemImage, but returns a new drawable and leaves
     * APSC.overlayDrawable, inMutable and the viewed count alone. Returns null for an empty id or
     * an unreadable file, which gives the caller's view no image.
     */
    public static BitmapDrawable loadItemDrawable(String imageId) {
        BitmapDrawable itemDrawable = null;
        if (!TextUtils.isEmpty(imageId)) {
            String imageName = PathUtils.buildAlphaImageName(imageId);
            File imageFile = new File(APSC.showcaseAlphaImageDir,
                    imageName);
            if (imageFile != null && imageFile.exists()
                    && imageFile.canRead()) {
                if (decodeOptions != null && (decodeOptions.outHeight > 0)
                        && (decodeOptions.outWidth > 0)) {
                    decodeOptions.outHeight = -1;
                    decodeOptions.outWidth = -1;
                }
                try {
                    itemDrawable = new BitmapDrawable(
                            resources, BitmapFactory.decodeFile(imageFile
                            .getAbsolutePath(), decodeOptions)
                    );
                } catch (Exception | OutOfMemoryError e) {

                    decodeOptions.inSampleSize = Math.max(decodeOptions.inSampleSize, 1) + 1;
                    itemDrawable = new BitmapDrawable(
                            resources, BitmapFactory.decodeFile(imageFile
                            .getAbsolutePath(), decodeOptions)
                    );

                }

            } else {
                Logger.logErrorMessage(LOG_TAG, "Could not find the fit image file. " + imageFile.getAbsolutePath());
            }

        }
        return itemDrawable;
    }

    /**
     * Decodes the camera file at APSC.cameraPhotoPath in two passes: bounds only, then pixels at the
     * computed sample size. That size is stored in APSC.columnCount, which loadPhotoFromUri also
     * reads. Landscape results are rotated to portrait, and when APSC.pageSize is 5 they are also
     * flipped vertically. Does nothing while APSC.cameraPhotoPath is null.
     */
    public static void decodeCapturedPhoto(String imagePath) {

        if (APSC.cameraPhotoPath != null) {
            int reqWidth = APSC.screenShortSide;
            int reqHeight = APSC.screenLongSide;

            BitmapFactory.Options inOpt = new BitmapFactory.Options();
            inOpt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(APSC.cameraPhotoPath, inOpt);
            // For a 4000x3000 capture on a 1080x1920 screen this is 3, which is then kept in
            // APSC.columnCount.
            int sampleSize = computeSampleSize(inOpt.outWidth,
                    inOpt.outHeight, reqWidth, reqHeight);
            if (APSC.columnCount != sampleSize) {
                APSC.columnCount = sampleSize;
            }
            inOpt.inJustDecodeBounds = false;
            inOpt.inSampleSize = APSC.columnCount;
            inOpt.inPurgeable = true;
            inOpt.inInputShareable = true;
            try {
                APSC.fittingRoomPhoto = BitmapFactory.decodeFile(
                        APSC.cameraPhotoPath, inOpt);

                if (APSC.fittingRoomPhoto != null) {
                    // Recycled before rotation replaces APSC.defaultBitmap, so the shared slot
                    // does not keep an older bitmap alive.
                    ImageSaver.recycleBitmap(APSC.defaultBitmap);
                    int width = APSC.fittingRoomPhoto.getWidth();
                    int height = APSC.fittingRoomPhoto.getHeight();

                    if (width > height) {
                        APSC.defaultBitmap = rotateBitmapClockwise(APSC.fittingRoomPhoto);
                        if (APSC.defaultBitmap != null) {
                            // A mutable copy gives fittingRoomPhoto its own bitmap, since the
                            // shared APSC.defaultBitmap is recycled below.
                            APSC.fittingRoomPhoto = APSC.defaultBitmap.copy(
                                    Bitmap.Config.ARGB_8888, true);
                            if (APSC.pageSize == 5) {
                                APSC.defaultBitmap = flipBitmapVertical(APSC.fittingRoomPhoto);
                                APSC.fittingRoomPhoto = APSC.defaultBitmap.copy(
                                        Bitmap.Config.ARGB_8888, true);
                            }
                            ImageSaver.recycleBitmap(APSC.defaultBitmap);
                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                // A failed decode is retried once at the next sample size, without the rotation or
                // flip steps.
                inOpt.inSampleSize++;
                APSC.fittingRoomPhoto = BitmapFactory.decodeFile(
                        APSC.cameraPhotoPath, inOpt);
            }
        }
    }

    /**
     * Adds times to APSC.tryOnCount and APSC.coinsEarned and saves the count. The first call
     * after onBackPressed is swallowed: the flag is cleared and nothing is added.
     */
    final void addClickCount(int times) {

        if (suppressClickCount) {
            suppressClickCount = false;
            return;
        }
        APSC.tryOnCount += times;
        APSC.coinsEarned += times;
        // The new count is written at once, so the stored value matches APSC.tryOnCount even if
        // the process ends.
        SharedPreferences storedPrefs = getSharedPreferences(getResources()
                .getString(R.string.showcasepreferences), MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = storedPrefs.edit();
        prefEditor.putInt("numClicks", APSC.tryOnCount);
        prefEditor.commit();
    }

    /**
     * For an in-range position it makes that key current and reloads its details into
     * APSC.styleCache, clearing the cache even when the key has no entry. The share link prefers
     * utmlink, then vdrsite, then the fixed default address, so APSC.itemLink is never empty after
     * a match.
     */
    private void selectItemAt(int position) {

        if (position >= 0 && position < itemKeys.size()) {
            APSC.currentStyle = (String) itemKeys.get(position);
            if (APSC.styleCache == null) {
                APSC.styleCache = new HashMap();
            } else {
                APSC.styleCache.clear();
            }
            if (APSC.activeItems
                    .containsKey(APSC.currentStyle)) {
                APSC.styleCache
                        .putAll(APSC.activeItems
                                .get(APSC.currentStyle));
                currentTitle = (String) APSC.styleCache.get(getResources().getString(R.string.sci_title));
                String itemUrl = (String) APSC.styleCache.get("utmlink");
                if (TextUtils.isEmpty(itemUrl)) {
                    itemUrl = (String) APSC.styleCache.get("vdrsite");
                }
                APSC.itemLink = TextUtils.isEmpty(itemUrl) ? "http://showcase.example/" : itemUrl;
                APSC.itemTitle = currentTitle;
                APSC.itemImageUrl = (String) APSC.styleCache.get("imageurl");
            }
        }

    }

    /**
     * Creates a looping player only when none is playing and sound is on. The position argument
     * does not affect playback.
     */
    private void startBackgroundMusic(int position) {
        if (musicPlayer == null || !musicPlaying) {
            if (APSC.soundEnabled) {
                musicPlayer = MediaPlayer.create(this, R.raw.pb);
                musicPlayer.setLooping(true);
                musicPlayer.start();
                musicPlaying = true;
            }
        }
    }

    /**
     * Brings selectedItem to the shared scale and rotation, and refreshes the pivot from its
     * layout bounds for the next move.
     */
    public static void applySelectedTransform() {
        if (APSC.scaleValue != selectedItem.getScaleX()
                || APSC.scaleValue != selectedItem.getScaleY()) {
            selectedItem.setScaleX(APSC.scaleValue);
            selectedItem.setScaleY(APSC.scaleValue);
        }
        APSC.pivotX = (selectedItem.getLeft() + selectedItem
                .getRight()) / 2;
        APSC.pivotY = (selectedItem.getTop() + selectedItem
                .getBottom()) / 2;
        // This is false only when both the stored angle and the view's rotation are 0, and then
        // there is nothing to change.
        if (APSC.elevation != 0 || selectedItem.getRotation() != 0
                || APSC.elevation != selectedItem
                .getRotation()) {
            selectedItem.setRotation(APSC.elevation);
        }
        if (selectedItem.getVisibility() != View.VISIBLE
                && productVisible) {
            selectedItem.setVisibility(View.VISIBLE);
        }
        selectedItem.invalidate();
        itemsLayer.invalidate();
        itemsLayer.requestFocus();
    }

    /**
     * Swaps selectedItem's image for the current style and carries over the shared scale and
     * rotation. The old tag's view timer is closed and one for the new style is opened.
     */
    public static void replaceSelectedItem() {

        // Filling in the default background lets the visibility test below pass when the user has
        // not chosen a photo yet.
        if (APSC.fittingRoomPhoto == null) {
            APSC.fittingRoomPhoto = defaultBackground.getBitmap();
            tryOnImage.invalidate();
        }

        String tagKey = (String) selectedItem.getTag();
        trackViewTime(tagKey, APSC.currentStyle);
        // The file name comes from the marked suffix of the style key, while the view's tag keeps
        // the full key.
        String productKey = PathUtils.getMarkedSuffix(APSC.currentStyle);
        selectedItem.setImageDrawable(loadItemDrawable(productKey));
        selectedItem.setTag(APSC.currentStyle);
        if (APSC.scaleValue != selectedItem.getScaleX()
                || APSC.scaleValue != selectedItem.getScaleY()) {
            selectedItem.setScaleX(APSC.scaleValue);
            selectedItem.setScaleY(APSC.scaleValue);
        }
        APSC.pivotX = (selectedItem.getLeft() + selectedItem
                .getRight()) / 2;
        APSC.pivotY = (selectedItem.getTop() + selectedItem
                .getBottom()) / 2;
        if (APSC.elevation != 0 || selectedItem.getRotation() != 0
                || APSC.elevation != selectedItem
                .getRotation()) {
            selectedItem.setRotation(APSC.elevation);
        }
        // The item is made visible only when products are allowed, APSC.isVisible is false and a
        // photo is present.
        if (selectedItem.getVisibility() != View.VISIBLE
                && productVisible && !APSC.isVisible
                && APSC.fittingRoomPhoto != null) {
            selectedItem.setVisibility(View.VISIBLE);
        }
        if (selectedItem.getVisibility() == View.VISIBLE) {
            selectedItem.invalidate();
        }
    }

    /**
     * Removes the topmost child whose id equals selectedItemId and stops there, so at most one
     * view is removed per call.
     */
    public static void removeSelectedItem() {

        if (itemsLayer.getChildCount() >= 1) {
            for (int i = itemsLayer.getChildCount() - 1; i >= 0; i--) {
                if (selectedItemId == itemsLayer.getChildAt(i).getId()) {
                    itemsLayer.removeViewAt(i);
                    itemsLayer.invalidate();
                    itemsLayer.requestFocus();
                    return;
                }
            }

        }
    }

    /**
     * Shares the last saved snapshot to Instagram and does nothing until saveSnapshot has set
     * APSC.savedPhotoPath. The body is the adt text, the vdr text and the powered-by line.
     * APSC.styleCache must be non-null.
     */
    public void shareToInstagram() {
        if (!TextUtils.isEmpty(APSC.savedPhotoPath)) {
            // A true APSC.showsTutorial skips the network check, since isNetworkConnected sets it
            // on each success.
            if (APSC.showsTutorial || isNetworkConnected()) {
                StringBuffer message = new StringBuffer();
                if (APSC.styleCache.containsKey("adt")) {
                    message.append((String) APSC.styleCache.get("adt"));
                    message.append(". ");
                }
                if (APSC.styleCache.containsKey("vdr")) {
                    message.append((String) APSC.styleCache.get("vdr"));
                }
                message.append("\n");
                message.append(Constants.poweredByText);
                String shareBody = message.toString();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                String iPackage = findInstagramPackage(share);
                // Without the app the user only sees a toast and nothing is sent.
                if (iPackage == null) {
                    showErrorToast("Please install Instagram to proceed.");
                } else {
                    share.setPackage(iPackage);
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    share.putExtra(Intent.EXTRA_SUBJECT,
                            "Sharing what I like with you.");
                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                    File imageFile = new File(APSC.savedPhotoPath);
                    // The image goes in only if the saved file is still on disk; otherwise only
                    // the text is shared.
                    if (imageFile != null && imageFile.exists()) {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    }
                    share.setPackage("com.instagram.android");
                    startActivity(share);
                }
            } else {
                showMessageDialog("Device is not connected to network.",
                        "Please turn on WiFi.");
            }
        }
    }

    /**
     * Does nothing until a style is current. The click counter runs first, so every tenth call
     * also opens the scoreboard before AM starts.
     */
    public void openStoreLocator() {

        if (!TextUtils.isEmpty(APSC.currentStyle)) {
            incrementClickCounter();
            Intent storeIntent = new Intent(this,
                    AM.class);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(storeIntent);
        }
    }

    public void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 2 routes the pick to loadPhotoFromUri through onActivityResult.
        startActivityForResult(
                Intent.createChooser(intent, "Choose a picture to use"), 2);
    }

    /**
     * Flips the current photo top to bottom and shows it. It does nothing when there is no photo.
     */
    public void flipBackground() {
        if (APSC.fittingRoomPhoto != null) {
            ImageSaver.recycleBitmap(APSC.defaultBitmap);
            APSC.defaultBitmap = flipBitmapVertical(APSC.fittingRoomPhoto);
            if (APSC.defaultBitmap != null) {
                APSC.fittingRoomPhoto = APSC.defaultBitmap;
                tryOnImage.setImageBitmap(APSC.fittingRoomPhoto);
                tryOnImage.invalidate();
                productVisible = true;

                itemsLayer.invalidate();
                itemsLayer.bringToFront();
                itemsLayer.requestFocus();
                // Clearing the shared slot stops the next recycle call from recycling the bitmap
                // now shown as the photo.
                APSC.defaultBitmap = null;
            }
        }
    }

    /**
     * Draws the background and every shown product view into snapshotBitmap, adds the vendor name
     * and credit line, and writes a JPEG to APSC.picturesDir. It records the file in the liked
     * set, caches the overlay image and saves both sets to preferences. Only IOException is
     * caught; the stream is closed in any case.
     */
    public void saveSnapshot() {

        FileOutputStream imageOut = null;
        whitePaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3);

        textPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.SERIF);
        textPaint.setTextSize(14);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.DKGRAY);

        // There is no save when no photo is set and imageLoadCount has reached 100.
        if (APSC.fittingRoomPhoto == null
                && imageLoadCount >= 100) {
            return;
        }
        if (APSC.overlayDrawable == null) {

            return;
        }
        // Details are merged without clearing, so APSC.styleCache must already exist.
        if (APSC.activeItems
                .containsKey(APSC.currentStyle)) {
            APSC.styleCache
                    .putAll(APSC.activeItems.get(
                            APSC.currentStyle));
        }

        // Starting from white means transparent areas come out white, because the JPEG has no
        // alpha.
        snapshotBitmap.eraseColor(Color.WHITE);
        Canvas bitmapOverlay = new Canvas();
        bitmapOverlay.setBitmap(snapshotBitmap);

        if (tryOnImage != null && bitmapOverlay != null
                && snapshotBitmap != null) {

            // Draw the background image layer
            tryOnImage.draw(bitmapOverlay);
            // Draw the product layers
            int imageCount = itemsLayer.getChildCount();
            // Each child is drawn from its drawing cache through its own matrix, so its scale and
            // rotation appear in the file as on screen.
            for (int j = 0; j < imageCount; j++) {
                if (itemsLayer.getChildAt(j) != null
                        && itemsLayer.getChildAt(j).isShown()) {
                    itemsLayer.getChildAt(j).invalidate();
                    Matrix childMatrix = itemsLayer.getChildAt(j).getMatrix();
                    itemsLayer.getChildAt(j).buildDrawingCache(true);
                    if (itemsLayer.getChildAt(j).getDrawingCache() != null) {
                        Bitmap newSnapshot = itemsLayer
                                .getChildAt(j).getDrawingCache(
                                        true);
                        bitmapOverlay.drawBitmap(newSnapshot,
                                childMatrix, null);
                    }
                }
            }

            // Draw the vendor name and credit line
            int texty = tryOnImage.getHeight();
            int textx = 0;
            int cropWidth = tryOnImage.getWidth();
            int cropHeight = texty;
            if (APSC.isScaling && !(APSC.touchRect.isEmpty())) {
                cropWidth = APSC.touchRect.width();
                cropHeight = APSC.touchRect.height();
                textx = APSC.touchRect.left;
                texty = APSC.touchRect.bottom;
            }

            textx += 4;
            if (APSC.styleCache != null && APSC.styleCache.containsKey("vdr")) {
                String titleText = (String) APSC.styleCache
                        .get("vdr");
                if (!(TextUtils.isEmpty(titleText))) {
                    bitmapOverlay.drawText(titleText, textx, texty - 20, textPaint);
                }
            }
            texty -= 4;
            bitmapOverlay.drawText("Powered by http://showcase.example/apps", textx,
                    texty, textPaint);

            boolean useCrop = false;
            int qualityScale = 100;
            // The touch rect must lie inside snapshotBitmap, or createBitmap throws. Crops keep
            // quality 100, while an uncropped bitmap above APSC.maxImageBytes is saved at 85.
            if (APSC.isScaling && !(APSC.touchRect.isEmpty())) {
                useCrop = true;
                croppedBitmap = Bitmap.createBitmap(snapshotBitmap,
                        APSC.touchRect.left,
                        APSC.touchRect.top, cropWidth,
                        cropHeight);
            } else if (snapshotBitmap.getByteCount() > APSC.maxImageBytes) {
                qualityScale = 85;
            }

            // Save the display layer as a JPEG file
            String styleId = null;
            // With a store id the name is drasaViaName_style_id_hour plus the extension. Without
            // one, or with an empty one, the id part is dropped from both names.
            if (APSC.styleCache != null && APSC.styleCache.containsKey(Constants.storeIdKey)) {
                styleId = (String) APSC.styleCache.get(Constants.storeIdKey);
                APSC.savedPhotoName = APSC.drasaViaName
                        + "_" + APSC.currentStyle + "_" + styleId + "_" + DateUtils.getHourStamp() + Constants.IMAGE_EXTENSION;
                APSC.overlayFileName = APSC.markerKey + "_" + APSC.currentStyle + "_" + styleId + Constants.overlayExtension;
            }
            if (TextUtils.isEmpty(styleId)) {
                APSC.savedPhotoName = APSC.drasaViaName
                        + "_" + APSC.currentStyle + "_" + DateUtils.getHourStamp() + Constants.IMAGE_EXTENSION;
                APSC.overlayFileName = APSC.markerKey + "_" + APSC.currentStyle + Constants.overlayExtension;
            }
            try {
                File imageFile = new File(
                        APSC.picturesDir, APSC.savedPhotoName);

                imageOut = new FileOutputStream(imageFile);
                if (!useCrop) {
                    snapshotBitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            qualityScale, imageOut);
                } else {
                    croppedBitmap.compress(
                            Bitmap.CompressFormat.JPEG,
                            qualityScale, imageOut);
                }
                // The saved path becomes APSC.savedPhotoPath, which the share methods attach.
                APSC.savedPhotoPath = imageFile.getAbsolutePath();
                APSC.likedSet.add(APSC.savedPhotoPath);
                MediaScannerConnection.scanFile(this, new String[]{imageFile.toString()},
                        null,
                        new MediaScanCompletedListener(this));

                if (pinButton.getVisibility() != View.VISIBLE) {
                    pinButton.setVisibility(View.VISIBLE);
                }

                // A copy, because snapshotBitmap is erased right after the save.
                APSC.photoDrawable = new BitmapDrawable(
                        resources, snapshotBitmap.copy(
                        Bitmap.Config.ARGB_8888, true));
                String cacheImageFile = ImageSaver.saveBitmap(APSC.overlayDrawable.getBitmap(), APSC.overlayFileName);
                APSC.viewedSet.add(cacheImageFile);
                SharedPreferences storedPrefs = getSharedPreferences(getResources().getString(R.string.showcasepreferences), MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = storedPrefs.edit();
                prefEditor.putStringSet(Constants.likedPhotosKey, APSC.likedSet);
                prefEditor.putStringSet(APSC.fitTreasureMarkers, APSC.viewedSet);
                prefEditor.commit();
            } catch (IOException e) {
                Logger.logError(LOG_TAG, "Image dump failed", e);
            } finally {
                // The Throwable catch also covers imageOut still being null when the stream could
                // not be opened.
                try {
                    imageOut.close();
                } catch (Throwable t) {

                }
            }

            // Reset the snapshot bitmap
            snapshotBitmap.eraseColor(Color.TRANSPARENT);
            if (useCrop && croppedBitmap != null) {
                croppedBitmap.eraseColor(Color.TRANSPARENT);
            }

        }
    }

    /**
     * Returns whether an active network is connected or connecting, and stores the answer in
     * APSC.showsTutorial, which the share methods read as a cached result.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connMgr.getActiveNetworkInfo() == null) {
            APSC.showsTutorial = false;
            return false;
        }
        if (!connMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
            APSC.showsTutorial = false;
            return false;

        }
        APSC.showsTutorial = true;
        return true;
    }

    /**
     * One slideshow tick. It posts the next tick one delay ahead, moves to the next key with
     * wrap-around (with 3 keys, index 2 goes to 0), loads it and applies it as the current replace
     * mode requires. With no selected item or no children it returns without reposting, so ticking
     * stops.
     */
    void advanceSlideshow() {

        if (selectedItem == null || itemsLayer == null
                || itemsLayer.getChildCount() < 1) {
            return;
        }
        long nextTime = SystemClock.uptimeMillis() + tickDelayMs;
        Handler refreshHandler = itemsLayer.getHandler();
        // With no handler (layer detached), nothing is posted and the item stays the same.
        if (refreshHandler != null) {
            refreshHandler.postAtTime(slideshowTask, nextTime);
            currentItemIndex += 1;
            if (currentItemIndex >= itemKeys.size()) {
                currentItemIndex = 0;
            }
            APSC.currentStyle = (String) itemKeys.get(currentItemIndex);
            loadItemImage(APSC.currentStyle);
            refreshSelectedItems();
        }
    }

    /**
     * Asks whether the slideshow should change one item or all. The result is kept in
     * replaceDialog so onWindowFocusChanged can recognise the focus it takes.
     */
    void showReplaceDialog() {
        AlertDialog.Builder replaceBuilder = new AlertDialog.Builder(
                this);
        replaceBuilder.setTitle("Replace one or all items?");
        replaceBuilder.setPositiveButton("All",
                new ReplaceAllClickListener(this));
        replaceDialog = replaceBuilder.setNegativeButton("One",
                new ReplaceOneClickListener(this)).show();
    }

    /**
     * A new player for each sound; ReleasePlayerListener receives the completion event. The slot
     * argument is not used.
     */
    public void playSwooshSound(int slot) {
        swooshPlayer = MediaPlayer.create(this, R.raw.swoosh);
        swooshPlayer.setOnCompletionListener(new ReleasePlayerListener(this));
        swooshPlayer.start();
    }

    public void showTitleDialog(int titleId, int messageId) {

        AlertDialog.Builder builderTitle = new AlertDialog.Builder(
                this);
        builderTitle.setTitle(titleId);
        builderTitle.setMessage(messageId);
        builderTitle.setPositiveButton("OK",
                new TitleDialogDismissListener(this)).show();
    }

    /**
     * Decodes an album image into APSC.fittingRoomPhoto and rotates landscape results to portrait.
     * There is no bounds pass here.
     */
    public void loadPhotoFromUri(Uri photoUri) {

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = false;
        // Reuses the sample size that decodeCapturedPhoto last stored, so album pictures are
        // scaled like the last camera picture.
        bmpFactoryOptions.inSampleSize = APSC.columnCount;
        bmpFactoryOptions.inPurgeable = true;
        bmpFactoryOptions.inInputShareable = true;
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = this.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            // The old APSC.fittingRoomPhoto, still on screen, is recycled only once the new one has decoded,
            // and never when it is the default background's. If decoding returns null it stays
            // null, and onActivityResult then logs an error instead of applying it.
            Bitmap shownBitmap = APSC.fittingRoomPhoto;
            APSC.fittingRoomPhoto = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(),
                    null, bmpFactoryOptions);
            fileDescriptor.close();
            if (APSC.fittingRoomPhoto != null) {
                // defaultBackground must exist, so this runs only after initViews.
                if (shownBitmap != defaultBackground.getBitmap()) {
                    ImageSaver.recycleBitmap(shownBitmap);
                }
                int width = APSC.fittingRoomPhoto.getWidth();
                int height = APSC.fittingRoomPhoto.getHeight();
                if (width > height) {
                    APSC.defaultBitmap = rotateBitmapClockwise(APSC.fittingRoomPhoto);
                    if (APSC.defaultBitmap != null) {
                        APSC.fittingRoomPhoto = APSC.defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        ImageSaver.recycleBitmap(APSC.defaultBitmap);
                    }
                }
            }
        } catch (IOException ie) {
            Logger.logErrorMessage("AFLS", "Could not load image from album");
        }

    }

    /**
     * Shows the text in the custom toast layout, centred vertically, for the long duration.
     */
    public void showToast(CharSequence toastText) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(toastText);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Adds one product view at (x, y), width wide and height tall, scaled by scaleX and scaleY and
     * rotated by rotation degrees. With an overlay loaded, more than 30 children refuses the add.
     */
    public void addItemToDisplay(String imageId, int width, int height, int x, int y, double scaleX, double scaleY, double rotation) {
        if (!TextUtils.isEmpty(imageId)) {
            if (APSC.overlayDrawable != null && itemsLayer.getChildCount() > 30) {
                showMessageDialog("Too many items on display.", "Please remove some before adding more.");
            } else {
                // The overlay is decoded again only when the style changes or none is loaded, so
                // adding the same style twice reuses one drawable.
                if (!(APSC.overlayDrawable != null && imageId.equals(APSC.currentStyle))) {
                    APSC.currentStyle = imageId;
                    if (APSC.styleCache == null) {
                        APSC.styleCache = new HashMap();
                    } else {
                        APSC.styleCache.clear();
                    }
                    if (APSC.activeItems.containsKey(imageId)) {
                        APSC.styleCache.putAll(APSC.activeItems.get(imageId));
                    }
                    loadItemImage(imageId);

                }

                VR productView = new VR(this);
                productView.setLayoutParams(new ViewGroup.LayoutParams(
                        width,
                        height));
                productView.setX(x);
                productView.setY(y);
                productView.setScaleX((float) scaleX);
                productView.setScaleY((float) scaleY);
                productView.setRotation((float) rotation);
                productView.setDrawingCacheEnabled(true);
                itemsLayer.addView(
                        productView, itemsLayer.getChildCount());
                productView.setImageDrawable(APSC.overlayDrawable);
                productView.setTag(imageId);
                // Id is a random 0 to 999 plus the child count after the add: a random 0.4567 with
                // 3 children gives 459.
                productView.setId((int) (1000 * (Math.random()))
                        + itemsLayer.getChildCount());
                productView.setOnTouchListener(new PlacedItemTouchListener(this));

                itemsLayer.bringToFront();
                itemsLayer.requestFocusFromTouch();
            }
        }
    }

    public void showBriefToast(CharSequence toastText) {
        Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Only logs the text with an IAP error prefix and shows nothing on screen.
     */
    void showShortToast(String toastText) {
        Logger.logErrorMessage("AFLS", "**** IAP Error: " + toastText);
    }

    /**
     * Shows the text as a long toast.
     */
    public void showErrorToast(CharSequence errorText) {
        Toast toast = Toast.makeText(this, errorText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * A plain alert with one OK button that only closes it.
     */
    void showErrorDialog(String errorText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorText);
        builder.setNeutralButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Item order follows the key set of APSC.activeItems, so gallery positions are indexes into
     * itemKeys and not fixed ids.
     */
    public void refreshItemList(String emailId) {
        itemKeys.clear();
        itemKeys.addAll(APSC.activeItems.keySet());
        // The gallery re-reads itemKeys after this. The argument does not affect the list.
        itemAdapter.notifyDataSetChanged();

    }

    /**
     * Like addItemToDisplay, but uses the default item size and a staggered spot. Each existing
     * child moves the new view 10 px right and 10 px up: with thumb 200x200 and 2 children it
     * lands at (220, 180).
     */
    public void addItemAtDefault(String imageId) {
        if (!TextUtils.isEmpty(imageId)) {
            if (APSC.overlayDrawable != null && itemsLayer.getChildCount() > 30) {
                showMessageDialog("Too many items on display.", "Please remove some before adding more.");
            } else {
                if (!(APSC.overlayDrawable != null && imageId.equals(APSC.currentStyle))) {
                    APSC.currentStyle = imageId;
                    if (APSC.styleCache == null) {
                        APSC.styleCache = new HashMap();
                    } else {
                        APSC.styleCache.clear();
                    }
                    if (APSC.activeItems.containsKey(imageId)) {
                        APSC.styleCache.putAll(APSC.activeItems.get(imageId));
                    }
                    loadItemImage(imageId);

                }

                int numChildren = itemsLayer.getChildCount();
                int di = numChildren * 10;
                VR productView = new VR(this);
                productView.setLayoutParams(new ViewGroup.LayoutParams(
                        APSC.itemWidth,
                        APSC.itemHeight));
                productView.setX(APSC.thumbWidth + di);
                productView.setY(APSC.thumbHeight - di);
                productView.setScaleX(APSC.scaleValue);
                productView.setScaleY(APSC.scaleValue);
                productView.setDrawingCacheEnabled(true);
                itemsLayer.addView(
                        productView, itemsLayer.getChildCount());
                productView.setImageDrawable(APSC.overlayDrawable);
                // After the branch above, APSC.currentStyle equals imageId in every case, so the
                // tag matches the requested style.
                productView.setTag(APSC.currentStyle);
                productView.setId((int) (1000 * (Math.random()))
                        + itemsLayer.getChildCount());
                productView.setOnTouchListener(new DefaultItemTouchListener(this));

                itemsLayer.bringToFront();
                itemsLayer.requestFocusFromTouch();
            }
        }

    }

    /**
     * Binds every view and listener and sets the shared statics: screen sides, decodeOptions,
     * resources, tryOnImage, itemsLayer and overlayView. The static helpers fail until this has
     * run. It needs setContentView and fullLayoutParams to be set first, as onCreate does.
     */
    public void initViews() {

        if (APSC.showIntro) {
            Intent uguide = new Intent(this, UserGuideActivity.class);
            startActivity(uguide);
            APSC.showIntro = false;
        }
        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The sides are ordered, so 1080x1920 and 1920x1080 both give short 1080 and long 1920,
        // and later decodes always aim at portrait.
        int longSide = width > height ? width : height;
        int shortSide = height >= width ? width : height;

        APSC.screenShortSide = shortSide;
        APSC.screenLongSide = longSide;
        cloneResourceArrays();

        // The shared options are replaced here, which also resets any sample size raised by
        // earlier failed decodes.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        resources = getResources();
        backgroundSwitched = false;
        mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
        pinButtonFrame = (LinearLayout) findViewById(R.id.pinbutton_rframe);
        pinButton = (com.pinterest.pinit.PinItButton) findViewById(R.id.richpin_bt);
        pinButton.setVisibility(View.INVISIBLE);
        cameraButton = (ImageButton) findViewById(R.id.btn_camera);
        cameraButton.setOnClickListener(new ShowPanelClickListener(this));
        scaleSeekBar = (SeekBar) findViewById(R.id.fitseekbar1);
        scaleSeekBar.setProgress(100);
        scaleSeekBar.setOnSeekBarChangeListener(new ScaleSeekBarListener(this));
        rotateSeekBar = (SeekBar) findViewById(R.id.fitseekbar2);
        rotateSeekBar.setOnSeekBarChangeListener(new RotateSeekBarListener(this));
        confirmCropLayout = (RelativeLayout) findViewById(R.id.frame_confirmcrop);
        shareButtonThree = (ImageButton) findViewById(R.id.btn_share3);
        shareButtonThree.setOnClickListener(new InstagramShareClickListener(this));
        shareButtonTwo = (ImageButton) findViewById(R.id.btn_share2);
        shareButtonTwo.setOnClickListener(new ShareChooserClickListener(this));
        shareButtonOne = (ImageButton) findViewById(R.id.btn_share1);
        shareButtonOne.setOnClickListener(new ResetPanelClickListener(this));
        selectPhotoLayout = (RelativeLayout) findViewById(R.id.frame_selectphoto);
        selectPhotoButtonOne = (ImageButton) findViewById(R.id.btnd_selectphoto1);
        selectPhotoButtonOne.setOnClickListener(new CameraPhotoClickListener(this));
        selectPhotoButtonTwo = (ImageButton) findViewById(R.id.btnd_selectphoto2);
        selectPhotoButtonTwo.setOnClickListener(new AlbumPhotoClickListener(this));
        selectPhotoButtonThree = (ImageButton) findViewById(R.id.btnd_selectphoto3);
        selectPhotoButtonThree.setOnClickListener(new HidePanelClickListener(this));
        itemGallery = (Gallery) findViewById(R.id.ringgallery);
        itemAdapter = new ListImageAdapter(this, this, itemKeys);
        itemGallery.setAdapter(itemAdapter);
        itemGallery.setOnItemSelectedListener(this);
        itemGallery
                .setOnItemClickListener(new ListItemSelectListener(this));
        itemGallery.setOnItemLongClickListener(new ListItemLongClickListener(this));
        itemGallery.setOnDragListener(new DragStateListener(this));
        backgroundGallery = (Gallery) findViewById(R.id.bkgdgallery);
        backgroundAdapter = new GalleryImageAdapter(this, this);
        backgroundGallery.setAdapter(backgroundAdapter);
        backgroundGallery.setOnItemClickListener(new PresetItemClickListener(this));

        likeButton = (ImageButton) findViewById(R.id.btn_lmb_like);
        likeButton.setOnClickListener(new DebouncedClickListener(this));
        commentButton = (ImageButton) findViewById(R.id.btn_lmb_comment);
        commentButton.setOnClickListener(new CommentClickListener(this));

        playButton = (ImageButton) findViewById(R.id.btn_lmb_play);
        playButton.setOnClickListener(new SlideshowClickListener(this));

        // finish only marks the activity to close; the rest of this method still runs.
        if (APSC.lastVersion == null
                || !APSC.lastVersion.contains("_f_")) {
            Logger.logErrorMessage(LOG_TAG, "Error showcase type for virtual fitting items");
            finish();
        }

        tryOnImage = new VR(this);
        tryOnImage.setAdjustViewBounds(false);
        tryOnImage.setScaleType(ScaleType.CENTER_CROP);
        tryOnImage.setLayoutParams(fullLayoutParams);
        ringFrame = (FrameLayout) findViewById(R.id.ringflayout_rframe);
        // tryOnImage goes into ringFrame first, so overlayView, added after it, draws on top.
        ringFrame.addView(tryOnImage);
        itemsLayer = (FrameLayout) findViewById(R.id.rlayout_frame);

        overlayView = new DrawingView(this);
        ringFrame.addView(overlayView);
        overlayView.setVisibility(View.VISIBLE);
        scaleSeekBar.setVisibility(View.GONE);
        rotateSeekBar.setVisibility(View.GONE);
        seekBarsVisible = false;
        overlayView.bringToFront();
        overlayView.requestFocus();
        // Needs the seek bars and overlayView assigned above, since it resets them.
        resetPositions();
        defaultBackground = new BitmapDrawable(
                resources, BitmapFactory.decodeResource(
                getResources(), R.drawable.bkgd1));
        // Portrait and screen-sized, matching the short and long sides above, and reused by every
        // snapshot.
        snapshotBitmap = Bitmap.createBitmap(APSC.screenShortSide, APSC.screenLongSide, Bitmap.Config.ARGB_8888);
        CatalogImageLoader cacheParams = new CatalogImageLoader(this, "scimage");
        cacheParams.setMemCacheSizePercent(0.45f);
        actionController = new ActionController(this, APSC.iconWidth);
        actionController.addImageCache(getSupportFragmentManager(), cacheParams);

    }

    /**
     * Starts the premium purchase with request code 30002, so the result comes back through
     * onActivityResult to the billing helper. A random id is mapped to that code in
     * APSC.cachedHostMap first. A busy helper means no flow starts.
     */
    public void startUpgradePurchase() {

        if (APSC.billingHelper == null) {
            showShortToast("IAP not supported on your device.");
        } else {
            suppressClickCount = false;
            String purchaseUID = Double.toString(new SecureRandom().nextDouble());
            // The random value's text is the key, so each attempt adds its own entry.
            APSC.cachedHostMap.put(purchaseUID, Integer.toString(30002));
            purchaseInProgress = true;
            setProgressBarIndeterminateVisibility(purchaseInProgress);
            if (!APSC.billingHelper
                    .isBusy()) {
                APSC.billingHelper.launchPurchaseFlow(
                        this, "premium",
                        30002, purchaseListener, purchaseUID);

            }

        }
    }

    /**
     * Same flow for APSC.ttlUpgradeKey as an inapp item. Without a billing helper it only logs.
     */
    public void startSubscribePurchase() {

        if (APSC.billingHelper == null) {
            Logger.logErrorMessage(LOG_TAG, "IAP not supported on your device.");
        } else {
            suppressClickCount = false;
            String purchaseUID = Double.toString(new SecureRandom().nextDouble());
            APSC.cachedHostMap.put(purchaseUID, Integer.toString(30002));
            purchaseInProgress = true;
            setProgressBarIndeterminateVisibility(purchaseInProgress);
            if (!APSC.billingHelper
                    .isBusy()) {
                APSC.billingHelper.launchPurchaseFlow(
                        this, APSC.ttlUpgradeKey,
                        "inapp", 30002, purchaseListener,
                        purchaseUID);

            }

        }
    }

    /**
     * The temp file path goes into APSC.cameraPhotoPath, which decodeCapturedPhoto reads after result
     * 1. If the file cannot be created, the camera still opens without EXTRA_OUTPUT and
     * APSC.cameraPhotoPath is cleared, so no earlier file is decoded for its result.
     */
    public void captureCameraPhoto(String imageFilePath) {

        pendingBackgroundPath = imageFilePath;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File picturesDir = DateUtils.getPicturesDir();
        try {
            // A unique temp file in the pictures folder receives the full-size capture.
            File tempFile = File.createTempFile("fitbkgdimg_userbkgdimg", Constants.IMAGE_EXTENSION, picturesDir);
            APSC.cameraPhotoPath = tempFile.getAbsolutePath();
            cameraIntent.putExtra("outputX", APSC.screenShortSide);
            cameraIntent.putExtra("outputY", APSC.screenLongSide);
            // When APSC.orientation is "v" the intent gets aspectY; otherwise it gets aspectX,
            // each set to 1.
            if ("v".equals(APSC.orientation)) {
                cameraIntent.putExtra("aspectY", 1);
            } else {
                cameraIntent.putExtra("aspectX", 1);
            }

            cameraIntent.putExtra("scale", true);
            cameraIntent.putExtra("rotation", 0);
            cameraIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        } catch (Exception e) {
            e.printStackTrace();
            APSC.cameraPhotoPath = null;
        }
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Counts the share, saves a fresh snapshot and records it, then opens the chooser. The chooser
     * attaches the path the save just set.
     */
    public void shareSnapshot() {
        shareClickCount++;
        APSC.sharedOtherSocialMedia++;
        APSC.sharedList.add(PathUtils.getTagKey());
        saveSnapshot();
        recordSaveClick();
        shareSnapshotChooser();
    }

    /**
     * Each shown view whose tag is a catalog key gets its catalog entry copied into
     * APSC.wishList, reusing any existing map for that key. The data file is written
     * afterwards.
     */
    public void recordSaveClick() {
        saveClickCount++;
        savePreferences();
        int imageCount = itemsLayer.getChildCount();
        for (int j = 0; j < imageCount; j++) {
            if (itemsLayer.getChildAt(j).isShown()) {
                String tagName = (String) itemsLayer.getChildAt(j).getTag();
                if (APSC.activeItems.containsKey(tagName)) {
                    // An existing map for the key is cleared and refilled, so the wish list keeps
                    // one entry per key with current details. APSC.wishList must be non-null.
                    HashMap pendingSaveMap = APSC.wishList.get(tagName);
                    if (pendingSaveMap == null) {
                        pendingSaveMap = new HashMap();
                    } else {
                        pendingSaveMap.clear();
                    }
                    pendingSaveMap.putAll(
                            APSC.activeItems.get(tagName));
                    APSC.wishList.put(tagName, pendingSaveMap);
                }
            }
        }
        DataSetWriter.saveDataFile(
                this,
                getResources().getString(R.string.treasures) + Constants.DATA_FILE_EXTENSION);
    }

    /**
     * Keeps only letters and separator characters, so "Love it!! 10/10" becomes "Love it ". Text
     * longer than 128 characters is cut to its first 127. The key joins APSC.commentsList before
     * the email is tried, so it stays even when no mail app exists.
     */
    public boolean sendCommentEmail(String commentIn) {

        // Characters other than letters and separators are removed before the length check, so the
        // 128 limit counts only what is kept.
        String actualComment = commentIn.replaceAll("[^\\p{L}\\p{Z}]", "");
        if (actualComment.length() > 128) {
            actualComment = actualComment.substring(0, 127);
        }
        // Key form is the cleaned style name, an underscore and the comment. The same cleaned name
        // goes in the subject.
        String commentKey = PathUtils.cleanFileName(APSC.currentStyle) + "_" + actualComment;
        APSC.commentsList.add(commentKey);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String to[] = {"support@showcase.example"};
        share.putExtra(Intent.EXTRA_EMAIL, to);
        share.putExtra(Intent.EXTRA_SUBJECT, "My comment about this item " + PathUtils.cleanFileName(APSC.currentStyle));
        share.putExtra(Intent.EXTRA_TEXT, actualComment);
        try {
            startActivity(Intent.createChooser(share, "Send email..."));
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * The liked and viewed sets are written only when they hold entries. The last
     * saved path is stored as a key whose value is the current style.
     */
    public void savePreferences() {
        // Writes the try-on count, pin limit and upgrade flag every time, and commits
        // synchronously.
        SharedPreferences storedPrefs = getSharedPreferences(
                getResources().getString(R.string.showcasepreferences), MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = storedPrefs.edit();
        prefEditor.putInt("numClicks", APSC.tryOnCount);
        prefEditor.putInt(APSC.pinsLabel, APSC.maxEntries);
        prefEditor.putBoolean(APSC.ttlUpgradeKey, APSC.isUpgraded);
        if (APSC.likedSet != null && APSC.likedSet.size() > 0) {
            prefEditor.putStringSet(Constants.likedPhotosKey, APSC.likedSet);
        }
        if (APSC.viewedSet != null && APSC.viewedSet.size() > 0) {
            prefEditor.putStringSet(APSC.fitTreasureMarkers, APSC.viewedSet);
        }
        if (!(TextUtils.isEmpty(APSC.savedPhotoPath))) {
            prefEditor.putString(APSC.savedPhotoPath, APSC.currentStyle);

        }

        prefEditor.commit();


    }

    /**
     * Zeroes the per-session counters and drops open view timers. storeClickCount, coinsUsedCount,
     * newCoinsCount and catalogSessionSeconds keep their values; onResume zeroes coinsUsedCount
     * itself.
     */
    protected void resetSessionCounters() {
        viewStartTimes.clear();
        itemsViewedCount = 0;
        picturesTakenCount = 0;
        photosUsedCount = 0;
        buyClickCount = 0;
        saveClickCount = 0;
        shareClickCount = 0;
        pinsClickCount = 0;
        instagramClickCount = 0;
        adsShownCount = 0;
        detailsClickCount = 0;
        upgradeClickCount = 0;
        subscribeClickCount = 0;
    }

    /**
     * Clears the layer and lays out the starting item for the kind of showcase named at the end of
     * APSC.lastVersion, which must be non-null. Thumb size is set to 200x200 at the end as the
     * base for later default adds.
     */
    public void showInitialItem() {

        loadItemImage(PathUtils.getMarkedSuffix(APSC.currentStyle));
        resetFitting();
        int height = APSC.screenShortSide / 2;
        // Earrings get two views at fixed positions and scales. Switching replaceMode off makes
        // gallery choices update both views together.
        if (APSC.lastVersion.endsWith(getResources().getString(R.string._earring))) {
            APSC.thumbHeight = APSC.topMargin + 50;
            APSC.thumbWidth = 10;
            addItemToDisplay(APSC.currentStyle, 200, 200, 119, 416, 0.5664766, 0.5664766, 0.0);
            APSC.thumbWidth += height;
            addItemToDisplay(APSC.currentStyle, 200, 200, 492, 421, 0.592255, 0.592255, 0.0);
            replaceMode = false;
        } else if (APSC.lastVersion.endsWith(getResources().getString(R.string._necklace))) {
            APSC.thumbHeight = APSC.screenLongSide / 2;
            APSC.thumbWidth = APSC.screenShortSide / 2;
            addItemAtDefault(APSC.currentStyle);
        } else {
            APSC.thumbWidth = APSC.screenShortSide / 4;
            APSC.thumbHeight = APSC.screenLongSide / 2;
            addItemAtDefault(APSC.currentStyle);
        }

        itemsLayer.invalidate();
        itemsLayer.bringToFront();
        itemsLayer.requestFocus();
        APSC.thumbWidth = 200;
        APSC.thumbHeight = 200;
    }

    /**
     * Closes every open view timer at one moment. Spans from 3 seconds to under 30 minutes go to
     * the tallies, and the map is then cleared.
     */
    public void trackAllViewTimes() {

        // compute time for the last current item viewed
        // map all item screen view times to event counts
        long now = System.currentTimeMillis();
        for (Object styleKey : viewStartTimes.keySet()) {
            int elapsedSeconds = (int) ((now - (Long) viewStartTimes.get(styleKey)) / 1000);
            if (elapsedSeconds >= 3 && elapsedSeconds < (60 * 30)) {
                APSC.addToTally((String) styleKey, elapsedSeconds);
            }
        }
        viewStartTimes.clear();

    }

    /**
     * Shows the chosen photo, or the default background when there is none, and lets product views
     * show again.
     */
    public void applyPhotoToBackground() {
        if (APSC.fittingRoomPhoto == null) {
            APSC.fittingRoomPhoto = defaultBackground.getBitmap();
        }
        tryOnImage.setImageBitmap(APSC.fittingRoomPhoto);
        tryOnImage.invalidate();
        APSC.isVisible = false;
        // Resumes the image loader's work, which onPause paused.
        actionController.setPauseWork(false);
        productVisible = true;

        itemsLayer.invalidate();
        itemsLayer.bringToFront();
        itemsLayer.requestFocus();
    }

    /**
     * 30002 is the request code given to the billing helper, 1 is the camera capture and 2 the
     * gallery pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri selectedImage;
        switch (requestCode) {
            case 30002:
                if (APSC.billingHelper != null) {
                    APSC.billingHelper.handleActivityResult(requestCode,
                            resultCode, data);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from the camera means the file at APSC.cameraPhotoPath can now
                    // be decoded.
                    decodeCapturedPhoto("userbkgdimg");
                    if (APSC.fittingRoomPhoto != null) {
                        applyPhotoToBackground();
                    }

                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The picked image's URI comes from the result intent.
                    selectedImage = data.getData();
                    if (selectedImage != null) {
                        loadPhotoFromUri(selectedImage);
                    }
                    if (APSC.fittingRoomPhoto == null) {
                        Logger.logErrorMessage("AFLS", "image loading error.");
                    } else {
                        applyPhotoToBackground();
                    }

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Also clears the scaling and touch flags, so the next screen does not start with a
        // gesture in progress.
        suppressClickCount = true;
        APSC.isScaling = false;
        APSC.isTouching = false;
        super.onBackPressed();

    }

    /**
     * Sets up a full-screen window with an indeterminate progress feature, then builds the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        // Window features must be requested before setContentView; after it the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        if (savedInstanceState != null
                && savedInstanceState.getInt("theme", -1) != -1) {
            themeId = savedInstanceState.getInt("theme");
            setTheme(themeId);
        }
        setContentView(R.layout.activity_ffiitt_line_show);
        purchaseInProgress = false;
        setProgressBarIndeterminateVisibility(purchaseInProgress);
        // Created before initViews because initViews applies these params to tryOnImage.
        fullLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initViews();
        // A new screen lays out its fresh views in onResume, not only the same screen coming back.
        APSC.shownCatalog = null;
        String pinterestAppID = getResources().getString(R.string.pinterestid);
        PinItButton.setDebugMode(false);
        PinItButton.setPartnerId(pinterestAppID);
        // Timers from an earlier instance are dropped, since the map is static.
        viewStartTimes.clear();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_ffiitt_line, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Closes the image cache that initViews attached through actionController.
        super.onDestroy();
        actionController.closeCache();
    }

    /**
     * Makes the chosen key current and applies it in one of three ways: add a default view when
     * nothing is selected or the layer is empty, replace only the selected view, or refresh every
     * shown view.
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (keepRestoredItems && position == currentItemIndex) {
            keepRestoredItems = false;
            return;
        }
        currentItemIndex = position;
        APSC.currentStyle = (String) itemKeys.get(position);
        loadItemImage(APSC.currentStyle);
        selectItemAt(position);

        if (selectedItem == null || (itemsLayer != null && itemsLayer.getChildCount() < 1)) {
            addItemAtDefault(APSC.currentStyle);
        } else if (replaceMode) {
            replaceSelectedItem();
        } else {
            refreshSelectedItems();
        }
        // The selected view is shown after any selection, even one a background change had hidden.
        if (selectedItem != null && selectedItem.getVisibility() != View.VISIBLE) {
            selectedItem.setVisibility(View.VISIBLE);
        }

        actionController.setPauseWork(false);
    }

    /**
     * Pauses loading, clears the image cache and closes the screen to free memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        actionController.setExitTasksEarly(false);
        actionController.setPauseWork(true);
        actionController.clearCache();
        finish();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // do nothing
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuSelected) {
        switch (menuSelected.getItemId()) {
            case android.R.id.home: {
                Intent upIntent = new Intent(this, ACM.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(upIntent);
                return true;
            }
            // Swaps which gallery is shown, items or backgrounds, and puts the shown one on top.
            case R.id.menu_change: {
                if (!(galleryToggled)) {
                    itemGallery.setVisibility(View.GONE);
                    backgroundGallery.setVisibility(View.VISIBLE);
                    backgroundGallery.bringToFront();
                    galleryToggled = true;
                } else {
                    backgroundGallery.setVisibility(View.GONE);
                    itemGallery.setVisibility(View.VISIBLE);
                    itemGallery.bringToFront();
                    galleryToggled = false;
                }
                return true;
            }
            case R.id.menu_additems: {
                Intent addIntent = new Intent(this, AAI.class);
                startActivity(addIntent);
                return true;
            }
            case R.id.menu_fittingroom: {
                // Reloads the liked set from preferences only when it is empty in memory, so
                // unsaved entries already in memory are kept.
                if (APSC.likedSet.size() < 1) {
                    SharedPreferences storedPrefs = getSharedPreferences(getResources()
                            .getString(R.string.showcasepreferences), MODE_PRIVATE);
                    APSC.likedSet = new HashSet(storedPrefs.getStringSet(
                            Constants.likedPhotosKey, new HashSet()));

                }

                APSC.styleLabel = Constants.FITTING_ROOM_STYLE;
                Intent fittingRoomIntent = new Intent(this,
                        FittingRoomActivity.class);
                fittingRoomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                fittingRoomIntent.putExtra(Constants.EXTRA_SOURCE, Constants.fittingSourceValue);
                startActivity(fittingRoomIntent);
                return true;
            }
            case R.id.menu_buy: {
                // Clicks are counted before the network check, so offline clicks are counted too.
                buyClickCount++;
                APSC.buyCount++;
                APSC.purchaseClickedList.add(PathUtils.getTagKey());
                if (!(isNetworkConnected())) {
                    showTitleDialog(R.string.nonetwork,
                            R.string.turnonwifi);
                    return false;
                }
                // The snapshot and wish list are saved before AUR starts, so the current look is
                // kept for it.
                saveAndRecord();
                Intent quoteIntent = new Intent(this,
                        AUR.class);
                quoteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(quoteIntent);
                return true;
            }
            case R.id.menu_store: {
                storeClickCount++;
                APSC.findLocalStores++;
                String tagKeyValue = PathUtils.getTagKey();
                String latlongValue = "";
                // The location suffix follows the same rule as the analytics: both coordinates
                // must be non-zero, e.g. "_12.5_-3.25".
                if (APSC.latitude != 0 && APSC.longitude != 0) {
                    latlongValue = "_" + APSC.latitude + "_" + APSC.longitude;
                }
                APSC.findStoresList.add(tagKeyValue + latlongValue);
                if (!(isNetworkConnected())) {
                    showTitleDialog(R.string.nonetwork,
                            R.string.turnonwifi);
                    return false;
                }
                // The store locator opens only with a non-empty store id. A present but empty id does
                // nothing and shows no toast.
                if (APSC.styleCache
                        .containsKey(Constants.storeIdKey)) {
                    if (!(TextUtils.isEmpty((CharSequence) APSC.styleCache
                            .get(Constants.storeIdKey)))) {
                        savePreferences();
                        APSC.lastUrl = (String) APSC.styleCache
                                .get(Constants.storeIdKey);
                        openStoreLocator();

                    }
                } else {
                    showToast("Could not find local store. Click Buy Now to shop online.");
                }
                return true;
            }
            case R.id.menu_share: {
                shareClickCount++;
                // Each click on share toggles the panel between shown and hidden.
                if (!(shareLayoutVisible)) {
                    if (confirmCropLayout != null
                            && confirmCropLayout.getVisibility() != View.VISIBLE) {
                        confirmCropLayout.setVisibility(View.VISIBLE);
                    }
                    confirmCropLayout.bringToFront();
                    shareLayoutVisible = true;
                } else {
                    confirmCropLayout.setVisibility(View.GONE);
                    shareLayoutVisible = false;
                }
                return true;
            }
            case R.id.menu_help: {
                return true;
            }
            case R.id.menu_score: {
                Intent scoreboardIntent = new Intent(this, ScoreboardActivity.class);
                scoreboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(scoreboardIntent);
                return true;
            }
            case R.id.menu_upgrade: {
                upgradeClickCount++;
                startUpgradePurchase();
                return true;
            }
            case R.id.menu_subscribe: {
                subscribeClickCount++;
                startSubscribePurchase();
                return true;
            }

            default: {

                return super.onOptionsItemSelected(menuSelected);
            }
        }

    }

    /**
     * Session time is pause minus resume in whole seconds. Resumed at 10,000 ms and paused at
     * 72,500 ms gives 62 s. Only sessions over 1 second are reported and then reset. The wish list
     * file is written only when it has entries.
     */
    @Override
    protected void onPause() {

        // Saves preferences and the wish list, pauses and flushes the image cache, then reports
        // the session.
        super.onPause();
        savePreferences();
        if (APSC.wishList != null && APSC.wishList.size() > 0) {
            DataSetWriter.saveDataFile(this,
                    Constants.WISHLIST_FILE_NAME
                            + Constants.DATA_FILE_EXTENSION);
        }

        actionController.setExitTasksEarly(false);
        actionController.setPauseWork(true);
        actionController.flushCache();

        pauseTimeMillis = System.currentTimeMillis();
        // The difference is cast to int before dividing by 1000, so a span longer than the int
        // range of milliseconds does not give a meaningful result.
        catalogSessionSeconds = (int) (pauseTimeMillis - resumeTimeMillis) / 1000;
        // Sessions of 1 second or less are not reported, and their counters carry on into the next
        // session.
        if (catalogSessionSeconds > 1) {
            APSC.viewedCatalogs.add(PathUtils.getCatalogTagValue(APSC.shownCatalog));
            trackAllViewTimes();
            sendSessionAnalytics();
            resetSessionCounters();
        }
    }

    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.editmenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new EditMenuItemClickListener(this));
        popup.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Brings the screen back for the current catalog. If it is the same catalog with nothing new,
     * only the session clock restarts. Otherwise it reloads stored counts, rebuilds the item list,
     * resets the background and lays out restored or starting items.
     */
    @Override
    protected void onResume() {
        super.onResume();
        actionController.setPauseWork(false);
        // As in initViews, finish does not stop the method; the lines below still run.
        if (TextUtils.isEmpty(APSC.lastVersion)
                || !APSC.lastVersion
                .contains(Constants.fitShowcaseMarker)) {
            finish();
        }
        // Same catalog, nothing waiting to sync and no new preview: the arranged items are kept as
        // they are.
        if (!APSC.hasPendingSync && APSC.shownCatalog != null && APSC.shownCatalog.equals(APSC.lastVersion)
                && !APSC.isLoggedIn) {
            resumeTimeMillis = System.currentTimeMillis();
            return;
        }
        APSC.shownCatalog = APSC.lastVersion;
        SharedPreferences storedPrefs = getSharedPreferences(getResources()
                .getString(R.string.showcasepreferences), MODE_PRIVATE);
        // Defaults when nothing is stored are 5 for the try-on count and 100 for the pin limit.
        APSC.tryOnCount = storedPrefs.getInt("numClicks", 5);
        APSC.maxEntries = storedPrefs.getInt(APSC.pinsLabel, 100);
        APSC.isUpgraded = storedPrefs.getBoolean(APSC.ttlUpgradeKey, false);
        if (APSC.catalogNames.size() < 1) {
            APSC.catalogNames = new HashSet(storedPrefs.getStringSet(
                    getResources().getString(R.string.pref_showlist), new HashSet()));

        }
        coinsUsedCount = 0;
        resetSessionCounters();
        refreshItemList(APSC.shownCatalog);
        // With no items there is nothing to show, so the screen closes before any index 0 lookup.
        if (itemKeys == null || itemKeys.isEmpty()) {
            finish();
            return;
        }

        cloneResourceArrays();
        if (backgroundGallery.getVisibility() == View.VISIBLE) {
            backgroundGallery.setVisibility(View.GONE);
            itemGallery.setVisibility(View.VISIBLE);
            itemGallery.bringToFront();
        }
        galleryToggled = false;
        backgroundAdapter.notifyDataSetChanged();

        currentItemIndex = 0;
        APSC.currentStyle = (String) itemKeys.get(currentItemIndex);
        replaceMode = true;
        if (!APSC.isScaling && itemGallery.getVisibility() != View.VISIBLE) {
            itemGallery.setVisibility(View.VISIBLE);
        }
        APSC.scaleValue = 1;
        APSC.elevation = 0;
        // The preset background is used unless a photo exists and imageLoadCount has reached 100.
        if (APSC.fittingRoomPhoto == null
                || imageLoadCount < 100) {
            resetPositions();
            resetBackgroundImage();
        } else {
            tryOnImage.setImageBitmap(APSC.fittingRoomPhoto);
            tryOnImage.invalidate();
        }

        backgroundSwitched = false;

        // The preview is copied into the overlay and its own bitmap recycled, then placed as a
        // photo item, and the flag is cleared so this happens once.
        if (APSC.isLoggedIn && APSC.previewBitmap != null) {
            APSC.overlayDrawable = new BitmapDrawable(resources, APSC.previewBitmap
                    .copy(Bitmap.Config.ARGB_8888, true));
            ImageSaver.recycleBitmap(APSC.previewBitmap);
            addPhotoItem();
            APSC.isLoggedIn = false;
        }
        itemAdapter.notifyDataSetChanged();
        if (APSC.hasPendingSync) {
            restoreSavedItems();
            replaceMode = true;
            // Makes the gallery's first selection report for the restored position leave the
            // restored views alone.
            keepRestoredItems = true;
        } else {
            showInitialItem();
        }
        // At least one child must exist here; with none, getChildAt returns null and getTag
        // throws.
        selectedItem = ((VR) itemsLayer.getChildAt(itemsLayer.getChildCount() - 1));
        APSC.currentStyle = (String) selectedItem.getTag();
        itemsLayer.bringToFront();
        overlayView.bringToFront();

        // Next slideshow start prompts again.
        replaceDialogShown = false;
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        // The replace prompt that a start shows takes the focus without stopping the slideshow.
        if (!hasFocus && (replaceDialog == null || !replaceDialog.isShowing())) {
            stopSlideshow();
        }

    }

    /**
     * Puts the default spot at half the width and a third of the height, and the target at half
     * and half. 1080x1920 gives thumb (540, 640) and target (540, 960). It also centres the scale
     * bar at 50, zeroes rotation and the stroke points, and resets overlayView.
     */
    public void resetPositions() {

        APSC.thumbWidth = APSC.screenShortSide / 2;
        APSC.thumbHeight = APSC.screenLongSide / 3;

        APSC.targetWidth = APSC.screenShortSide / 2;
        APSC.targetHeight = APSC.screenLongSide / 2;
        APSC.widthScale = APSC.targetWidth;
        APSC.heightScale = APSC.targetHeight;

        scaleSeekBar.setProgress(50);
        rotateSeekBar.setProgress(0);
        APSC.startX = 0;
        APSC.startY = 0;
        APSC.endX = 0;
        APSC.endY = 0;
        overlayView.reset();
    }

    /**
     * In replace mode only selectedItem changes; otherwise every shown view gets the current
     * overlay and style tag.
     */
    public void refreshSelectedItems() {

        if (replaceMode) {
            replaceSelectedItem();
        } else {

            int imageCount = itemsLayer.getChildCount();

            for (int j = 0; j < imageCount; j++) {
                if (itemsLayer.getChildAt(j).isShown()) {
                    ((VR) itemsLayer.getChildAt(j))
                            .setImageDrawable(APSC.overlayDrawable);
                    itemsLayer.getChildAt(j)
                            .setTag(APSC.currentStyle);
                }
            }
            itemsLayer.invalidate();
        }
    }

    /**
     * Used only in all-items mode: the shared scale and angle go to every shown view. The default
     * background fills in when no photo is set.
     */
    public void refreshItemScale() {

        if (replaceMode) {
            return;
        }
        if (APSC.fittingRoomPhoto == null) {
            APSC.fittingRoomPhoto = defaultBackground
                    .getBitmap();
            tryOnImage.invalidate();
        }
        int imageCount = itemsLayer.getChildCount();
        for (int j = 0; j < imageCount; j++) {
            if (itemsLayer.getChildAt(j).isShown()) {
                itemsLayer.getChildAt(j)
                        .setScaleX(APSC.scaleValue);
                itemsLayer.getChildAt(j)
                        .setScaleY(APSC.scaleValue);
                itemsLayer.getChildAt(j)
                        .setRotation(APSC.elevation);
            }
        }
        itemsLayer.invalidate();

    }

    /**
     * Adds APSC.overlayDrawable as a photo item, tagged with APSC.cutoutName plus the child count
     * before the add. Does nothing without an overlay.
     */
    public void addPhotoItem() {

        // Placement follows the same stagger as addItemAtDefault: 10 px right and 10 px up per
        // existing child. No scale is set, so the view keeps scale 1.
        if (APSC.overlayDrawable != null) {
            int numChildren = itemsLayer.getChildCount();
            int di = numChildren * 10;
            VR productView = new VR(
                    this);
            productView.setLayoutParams(new ViewGroup.LayoutParams(
                    APSC.itemWidth,
                    APSC.itemHeight));
            productView.setX(APSC.thumbWidth + di);
            productView.setY(APSC.thumbHeight - di);
            productView.setDrawingCacheEnabled(true);
            itemsLayer.addView(
                    productView, itemsLayer.getChildCount());
            productView.setImageDrawable(APSC.overlayDrawable);
            productView.setTag(APSC.cutoutName + numChildren);
            productView.setId((int) (1000 * (Math.random()))
                    + itemsLayer.getChildCount());
            productView.setOnTouchListener(new PhotoItemTouchListener(
                    this));

            itemsLayer.bringToFront();
            itemsLayer.requestFocusFromTouch();
        }
    }

    /**
     * Puts back one view per pending entry along a diagonal: the first at (30, 120), the second at
     * (50, 140), the third at (70, 160). Each is tagged with its name plus the child count before
     * the add. Order follows the iteration order of APSC.pendingSet.
     */
    public void restoreSavedItems() {

        if (APSC.hasPendingSync) {
            int xOffset = 10;
            int yOffset = 100;
            for (Object sKey : APSC.pendingSet) {
                int numChildren = itemsLayer.getChildCount();
                xOffset += 20;
                yOffset += 20;

                VR productView = new VR(
                        this);
                productView.setLayoutParams(new ViewGroup.LayoutParams(
                        APSC.itemWidth,
                        APSC.itemHeight));
                productView.setX(xOffset);
                productView.setY(yOffset);

                productView.setDrawingCacheEnabled(true);
                itemsLayer.addView(
                        productView, itemsLayer.getChildCount());
                String imagePath = (String) sKey;
                String productKey = PathUtils.extractName(imagePath);
                productView.setImageDrawable(loadItemDrawable(productKey));
                productView.setTag(productKey + numChildren);
                productView.setId((int) (1000 * (Math.random()))
                        + itemsLayer.getChildCount());
                productView.setOnTouchListener(new RestoredItemTouchListener(
                        this));
            }
            // Cleared after placing, so a second call adds nothing.
            APSC.hasPendingSync = false;
            itemsLayer.bringToFront();
            itemsLayer.requestFocusFromTouch();
        }
    }

    /**
     * Adds a view that copies the selected item's current drawing at the default spot with the
     * shared scale. It keeps the same tag and gets a new random id. Without a match it shows a
     * toast and adds nothing.
     */
    public void duplicateSelectedItem() {

        if (itemsLayer.getChildCount() >= 1) {
            Bitmap itemBitmap = null;
            String itemTag = null;
            boolean found = false;
            // The loop does not stop at a match, so with equal ids the lowest-index match supplies
            // the bitmap and tag.
            for (int i = itemsLayer.getChildCount() - 1; i >= 0; i--) {
                if (selectedItemId == itemsLayer.getChildAt(i).getId()) {
                    itemBitmap = itemsLayer.getChildAt(i)
                            .getDrawingCache();
                    // A copy: the original's cache is redrawn and recycled with the original.
                    if (itemBitmap != null) {
                        itemBitmap = itemBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }
                    itemTag = (String) itemsLayer.getChildAt(i)
                            .getTag();
                    found = true;
                }
            }
            if (!found) {
                showErrorToast("Please select an item first");
                return;
            }

            VR copyView = new VR(
                    this);
            copyView.setLayoutParams(new ViewGroup.LayoutParams(
                    APSC.itemWidth,
                    APSC.itemHeight));
            copyView.setX(APSC.thumbWidth);
            copyView.setY(APSC.thumbHeight);
            copyView.setScaleX(APSC.scaleValue);
            copyView.setScaleY(APSC.scaleValue);
            copyView.setDrawingCacheEnabled(true);
            itemsLayer.addView(
                    copyView, itemsLayer.getChildCount());
            // A null cache gives a copy with no image, though it is still added and tagged.
            copyView.setImageBitmap(itemBitmap);
            copyView.setTag(itemTag);
            copyView.setId((int) (1000 * (Math.random())));
            copyView.setOnTouchListener(new CopiedItemTouchListener(
                    this));
        }
    }

    /**
     * Resets positions and the preset background, allows products to show, and removes every
     * placed view.
     */
    public void resetFitting() {
        resetPositions();
        backgroundSwitched = false;
        resetBackgroundImage();
        APSC.isVisible = false;
        actionController.setPauseWork(false);
        productVisible = true;
        itemsLayer.removeAllViews();
        itemsLayer.invalidate();
        itemsLayer.requestFocus();
    }

    /**
     * Same text and attachment as shareToInstagram, but sent through the system chooser with no
     * target package. It does nothing until a snapshot has been saved.
     */
    public void shareSnapshotChooser() {

        if (!TextUtils.isEmpty(APSC.savedPhotoPath)) {
            if (APSC.showsTutorial || isNetworkConnected()) {
                StringBuffer message = new StringBuffer();
                if (APSC.styleCache.containsKey("adt")) {
                    message.append((String) APSC.styleCache.get("adt"));
                    message.append(". ");
                }
                if (APSC.styleCache.containsKey("vdr")) {
                    message.append((String) APSC.styleCache
                            .get("vdr"));
                }
                message.append("\n");
                message.append(Constants.poweredByText);
                String shareBody = message.toString();
                Intent share = new Intent(
                        Intent.ACTION_SEND);
                share.setType("image/*");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Sharing what I like with you.");
                share.putExtra(Intent.EXTRA_TEXT, shareBody);

                File imageFile = new File(
                        APSC.savedPhotoPath);
                if (imageFile != null && imageFile.exists()) {
                    share.putExtra(
                            Intent.EXTRA_STREAM,
                            Uri.fromFile(imageFile));
                }
                startActivity(Intent.createChooser(
                        share, "Share try-on photo?"));

            } else {
                showMessageDialog("Device is not connected to network.",
                        "Please turn on WiFi.");
            }
        }
    }
}
