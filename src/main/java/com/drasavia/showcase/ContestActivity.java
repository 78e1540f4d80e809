/*
 * Shows a contest web page in a WebView, together with a grid of liked and wished photo paths, a
 * detail image and actions to email a photo, share the app and ask for a rating. onCreate builds
 * the web view, the grid with its adapter and listeners, the buttons and an image loader with a
 * memory cache. Later lifecycle methods pause or resume that loader and save APSC.likedSet to
 * shared preferences or restore it from them. Static fields such as gridItems, photoPath,
 * decodeOptions and resources keep state outside the instance; reloadGridItems rebuilds gridItems,
 * and showDetail and sendPhotoByEmail read photoPath.
 */
package com.drasavia.showcase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.drasavia.catalog.ACM;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.drawable.ImageWorker;
import com.drasavia.earring.R;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;
import com.drasavia.view.VR;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContestActivity extends FragmentActivity {
    ActionController gridImageLoader;

    private Button cancelButton;
    private Button closeButton;
    private Button sendButton;

    /**
     * Set by onBackPressed and cleared by the next recordClicks call, which then skips exactly one
     * count.
     */
    private static boolean backPressed=false;
    private static String cachedFilePath=null;

    ProgressDialog loadingDialog;
    WebView webView;

    /**
     * Static and recreated in each onCreate; loadBitmapDrawable changes it, so a larger sample
     * size chosen after a failure applies to every later decode.
     */
    public static BitmapFactory.Options decodeOptions =null;


    protected static GridView gridView;
    protected static ItemAdapter gridAdapter;

    protected   VR detailImage;
    FrameLayout detailLayout;

    protected static String photoPath=null;

    protected static Resources resources;

    boolean shareReady = false;

    /**
     * Static, so the list outlives the activity; reloadGridItems clears and refills it in place.
     */
    static List<String> gridItems = new ArrayList<String>();

    @Override
    public void onBackPressed() {
        backPressed=true;
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing in onStop ends the activity whenever it is no longer visible, so returning to
        // it creates a new instance.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!EulaManager.isEulaAccepted(this)) {
            EulaManager.showEula(false, this);
        }

        // Window features must be requested before setContentView, so this line has to stay above
        // it.
        this.getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.contestboard_layout);

        android.app.ActionBar actionBar=getActionBar();
        actionBar.setHomeButtonEnabled(true);

        setProgressBarIndeterminateVisibility(true);

        String websiteUrl= APSC.photoContestUrl;

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loadingwebsite));
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        setProgressBarIndeterminateVisibility(true);

        webView = (WebView) findViewById(R.id.contestwebview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebsiteViewClient(this));
        // The dialog shown above is cancelable; the WebsiteViewClient receives the page loading
        // events from here on.
        webView.loadUrl(websiteUrl);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds=false;
        decodeOptions.inPurgeable=true;

        decodeOptions.inInputShareable=true;
        resources = getResources();

        gridView = (GridView) findViewById(R.id.contestboard_grid);
        gridAdapter = new ItemAdapter(this,this);

        gridView.setAdapter(gridAdapter);

        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        gridView.setOnItemClickListener(new ItemClickListener(this));
        gridView.setOnScrollListener(new ScrollListener(this));

        detailImage = (VR) this.findViewById(R.id.photo_detail);
        detailImage.setVisibility(View.INVISIBLE);

        detailLayout = (FrameLayout) this.findViewById(R.id.flayout_detailedview);

        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new CancelDetailClickListener(this));

        closeButton = (Button) this.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new HideViewClickListener(this));

        sendButton = (Button) this.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new SendPhotoClickListener(this));

        CatalogImageLoader imageLoader = new CatalogImageLoader(this, "fitimage");
        // The memory cache gets 20 percent of the available share, and the loader is then tied to
        // the fragment manager so the cache can be retained.
        imageLoader.setMemCacheSizePercent(0.2f);

        gridImageLoader = new ActionController(this, APSC.screenWidth);
        gridImageLoader.addImageCache(getSupportFragmentManager(), imageLoader);
        gridImageLoader.setFadeIn(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contestboard_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Home starts ACM with CLEAR_TOP and NEW_TASK; handled items return true and unknown
            // ids go to the superclass.
            case android.R.id.home:
                Intent intent = new Intent(this, ACM.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.menu_reviewapp:
                promptRating();
                break;
            case R.id.menu_shareapp:
                shareApp();
                break;
            case R.id.menu_entercontest:
                showGrid();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loader cache, dismisses a dialog still on screen and cancels any pending load
        // into the detail view before its drawable is cleared.
        gridImageLoader.closeCache();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (detailImage != null) {
            ImageWorker.cancelWork(detailImage);
            detailImage.setImageDrawable(null);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Unpauses and tells running tasks to exit, drops the cache, then finishes the activity.
        gridImageLoader.setPauseWork(false);
        gridImageLoader.setExitTasksEarly(true);
        gridImageLoader.clearCache();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending loads stop early while paused; onResume sets exitTasksEarly back to false.
        gridImageLoader.setPauseWork(false);
        gridImageLoader.setExitTasksEarly(true);
        gridImageLoader.flushCache();

        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        // The set is stored whatever its size, so one entry or none replaces the set saved
        // earlier. commit writes synchronously.
        if (APSC.likedSet!=null) {
            preferencesEditor.putStringSet(Constants.likedPhotosKey, APSC.likedSet);
        }
        preferencesEditor.commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gridImageLoader.setExitTasksEarly(false);
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences),Context.MODE_PRIVATE);
        // Preferences are read only when the in-memory set is empty, so a non-empty set in memory
        // always takes precedence. A copy: preferences write nothing for the very set they handed out.
        if (APSC.likedSet.size()<1) {
            APSC.likedSet = new HashSet<String>(preferences.getStringSet(Constants.likedPhotosKey, new HashSet<String>()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // Counts clicks unless the back button was just pressed
    private void recordClicks(int clickCount) {
        // The flag is consumed here, so only the first call after a back press is skipped.
        // Otherwise both counters rise, for example by APSC.maxFitItems after an email, but only
        // tryOnCount is saved, as numClicks.
        if (backPressed) {
            backPressed=false;
        } else {
            APSC.tryOnCount += clickCount;
            APSC.coinsEarned+=clickCount;
            SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            preferencesEditor.putInt("numClicks", APSC.tryOnCount);
            preferencesEditor.commit();
        }
    }

    /**
     * Only INVISIBLE turns VISIBLE, so a grid set to GONE stays hidden even though its items are
     * reloaded.
     */
    private void showGrid() {
        reloadGridItems();
        if (gridView.getVisibility() == View.INVISIBLE) {
            gridView.setVisibility(View.VISIBLE);
        }
    }

    final void sendPhotoByEmail() {
        // A path must be non-empty and contain a slash; otherwise nothing is sent and no clicks
        // are recorded.
        if (!(TextUtils.isEmpty(photoPath))&&(photoPath.contains("/"))) {

            String emailText = Constants.poweredByText+": "+ PathUtils.cleanFileName(photoPath);

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/*");
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contest@fitting.example"});

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sending my awesome try-on photo to you.");

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
            File cameraImageFile = new File(photoPath);

            // The file is attached only when it exists; the mail is offered without an attachment
            // otherwise.
            if ((cameraImageFile != null)&&(cameraImageFile.exists())) {
                Uri uri = Uri.fromFile(cameraImageFile);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            try {
                startActivity(Intent.createChooser(emailIntent, "Send this to try-on photo contest..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, R.string.noemailclient, Toast.LENGTH_SHORT).show();
            }
            // Runs after the chooser call even when no mail app was found and the toast was shown.
            recordClicks(APSC.maxFitItems);
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns null for an empty path or an unreadable or missing file; the caller then shows no
     * image.
     */
    public BitmapDrawable loadBitmapDrawable(String photoPath) {
        BitmapDrawable drawable = null;

        if (!(TextUtils.isEmpty(photoPath))) {

            File photoFile = new File(photoPath);

            if ((photoFile != null) && (photoFile.exists()) && (photoFile.canRead())) {
                // Clears output sizes left by an earlier decode before the options are reused.
                if ((decodeOptions!=null)&&(decodeOptions.outHeight>0)&&(decodeOptions.outWidth>0)){
                    decodeOptions.outHeight=-1;
                    decodeOptions.outWidth=-1;
                }
                decodeOptions.inMutable=true;

                try {
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), decodeOptions);
                    drawable = new BitmapDrawable(resources, decodedBitmap);
                } catch (Exception | OutOfMemoryError ex) {
                    // Retry with a coarser sample size
                    decodeOptions.inSampleSize=Math.max(decodeOptions.inSampleSize, 1)*2;
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), decodeOptions);
                    drawable = new BitmapDrawable(resources, decodedBitmap);
                }
            } else {
                Logger.logErrorMessage("FittingStudio", "Could not find the catalog image file.");
            }
        }
        return drawable;
    }


    /**
     * Rebuilds the grid from the liked set, then the wish set; with both empty the grid is empty.
     */
    public void reloadGridItems() {
        gridItems.clear();
        if(APSC.likedSet.size()>0) {
            // With a specific label, only liked paths containing it as a substring are kept; a
            // label of hoop keeps a path ending in hoop_01.png.
            if (TextUtils.isEmpty(APSC.styleLabel)||(APSC.styleLabel.equals(Constants.FROM_CATALOGS))||(APSC.styleLabel.equals("default"))) {
                gridItems.addAll(APSC.likedSet);
            } else {
                for (String item : APSC.likedSet) {
                    if (item.contains(APSC.styleLabel)) {
                        gridItems.add(item);
                    }
                }
            }
        }
        if (APSC.wishSet.size()>0){
            // Wish entries are added without filtering, and a path in both sets appears twice in
            // the grid.
            gridItems.addAll(APSC.wishSet);
        }
        gridAdapter.notifyDataSetChanged();
        // Scrolls back to the first item and redraws the visible cells with the new list.
        gridView.setSelection(0);
        gridView.invalidateViews();
    }

    /**
     * Shows whatever photoPath currently holds; a null drawable leaves the detail view empty.
     */
    public void showDetail() {
        detailLayout.setVisibility(View.VISIBLE);
        detailImage.setVisibility(View.VISIBLE);
        detailImage.setImageDrawable(loadBitmapDrawable(photoPath));
        detailImage.invalidate();
    }

    public void shareApp() {
        String share = "Download try-on apps at: " + PathUtils.appLink;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        intent.putExtra(Intent.EXTRA_TEXT, share);
        startActivity(Intent.createChooser(intent, "Share this app?"));
        // Counts APSC.minItems when the chooser opens, whether or not anything is shared.
        recordClicks(APSC.minItems);
    }

    public void promptRating(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Please rate us 5 stars!");
        alertDialog.setMessage("If you like our app, please rate us five stars. Thanks!");
        alertDialog.setPositiveButton("Rate 5 Stars", new ContestRateClickListener(this));
        // A null listener means No only dismisses the dialog; the positive button is handled by
        // ContestRateClickListener.
        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

}
