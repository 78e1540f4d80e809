/*
 * Lets the user pick catalog images from a grid and hand the chosen file paths back to the fitting
 * screen. onCreate sets up the window and calls setupGrid, which lists the showcase directory into
 * the static catalogItems list and binds it to a CatalogThumbAdapter. The adapter decodes each
 * cell's image through loadThumbnail, and SelectItemClickListener appends tapped paths to the
 * static selectedPaths list. The add menu action copies that list into APSC.pendingSet and opens
 * AFLS. onResume clears both lists, so a selection only lasts from the latest resume until the add
 * action.
 */
package com.drasavia.f.showcase;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.showcase.APSC;
import com.drasavia.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AAI extends FragmentActivity {
    /**
     * Shared with SelectItemClickListener, which appends one absolute path per tap; it is emptied
     * in onResume and copied into APSC.pendingSet by the add menu action.
     */
    static List selectedPaths = new ArrayList();
    // Items data
    static List catalogItems = new ArrayList();
    private static CatalogThumbAdapter catalogAdapter;
    private static GridView catalogGrid;
    /**
     * Raw result of listing APSC.showcaseImageDir; it is null when the listing fails, and
     * loadCatalogFiles then leaves catalogItems empty.
     */
    private static File[] catalogFiles = null;
    private final AdapterView.OnItemClickListener itemClickListener = new SelectItemClickListener(
            AAI.this);
    private Resources resources;
    private ActionController imageLoader;
    private static boolean progressVisible = false;
    // Decoding options
    public static BitmapFactory.Options decodeOptions = null;

    /**
     * Create the grid panel to browse through all items.
     */
    private void setupGrid() {
        getActionBar().setDisplayShowTitleEnabled(true);
        // One static Options object is reused for every thumbnail decode, so changes made in
        // loadThumbnail (sample size, reset bounds) carry over to later decodes.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
        // File.listFiles returns null when the directory is missing or cannot be read.
        catalogFiles = APSC.showcaseImageDir.listFiles();
        loadCatalogFiles();
        // With no usable files the user sees a toast and the activity is asked to finish.
        if (catalogItems.size() < 1) {
            showMessage("Could not load items for this brand.");
            finish();
        }
        catalogGrid = (GridView) findViewById(R.id.gridadditems_subcatalogs);
        catalogAdapter = new CatalogThumbAdapter(this);
        catalogGrid.setAdapter(catalogAdapter);
        catalogGrid.setOnItemClickListener(itemClickListener);
        // This is the master image loading controller:
        CatalogImageLoader cacheParams = new CatalogImageLoader(this, "scimage");
        // Cache settings named "scimage" are built here and attached to the image loader below
        // through the support fragment manager.
        cacheParams.setMemCacheSizePercent(0.45f);
        imageLoader = new ActionController(AAI.this, APSC.iconWidth);
        imageLoader.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    /**
     * Rebuilds catalogItems from catalogFiles, keeping only files whose absolute path contains
     * APSC.appNamespace. If nothing matches, every listed file is added instead. For example, with
     * three files and one match the list holds that one file; with no match it holds all three.
     */
    private void loadCatalogFiles() {
        catalogItems.clear();
        if (catalogFiles == null) {
            return;
        }
        for (File curFile : catalogFiles) {
            if (curFile.getAbsolutePath().contains(APSC.appNamespace)) {
                catalogItems.add(curFile);
            }
        }
        // Copy complete directory if no namespace folder found.
        if (catalogItems.size() < 1) {
            for (File curFile : catalogFiles) {
                catalogItems.add(curFile);
            }
        }
    }

    public void showMessage(CharSequence messageText) {
        Toast.makeText(AAI.this, messageText, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Decodes the image at pathName with the shared decodeOptions and wraps it in a
     * BitmapDrawable. Returns null for an empty path, and for a missing or unreadable file, which
     * is also logged.
     */
    public BitmapDrawable loadThumbnail(String pathName) {
        BitmapDrawable thumbImage = null;
        if (!TextUtils.isEmpty(pathName)) {
            File imageFile = new File(pathName);
            if (imageFile != null && imageFile.exists() && imageFile.canRead()) {
                // Clears bounds left from a previous decode before the shared options are reused.
                if (decodeOptions != null && decodeOptions.outHeight > 0
                        && decodeOptions.outWidth > 0) {
                    decodeOptions.outHeight = -1;
                    decodeOptions.outWidth = -1;
                }
                try {
                    thumbImage = new BitmapDrawable(resources,
                            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), decodeOptions));
                } catch (Exception | OutOfMemoryError notFitsinMemory) {
                    // Retry with a larger sample size.
                    decodeOptions.inSampleSize = Math.max(decodeOptions.inSampleSize, 1) + 1;
                    // Worked example: inSampleSize 0 or 1 becomes 2, and 2 becomes 3. The raised
                    // value stays in the shared options, so later thumbnails also decode smaller.
                    // This retry is not guarded, so a second failure leaves the method by
                    // exception.
                    thumbImage = new BitmapDrawable(resources,
                            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), decodeOptions));
                }
            } else {
                Logger.logErrorMessage("DrasaVia", "Could not find the catalog image file.");
            }
        }
        return thumbImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_additems);
        progressVisible = false;
        setProgressBarIndeterminateVisibility(progressVisible);
        // Assigned before setupGrid so that the drawables built by loadThumbnail get these
        // resources.
        resources = getResources();
        setupGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_aai, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Publishes the current selection to APSC and sets the sync flag before opening AFLS;
            // CLEAR_TOP brings back an existing AFLS instance rather than stacking another.
            case R.id.menu_add:
                handled = true;
                // Set back values to calling activity:
                APSC.pendingSet.addAll(selectedPaths);
                APSC.hasPendingSync = true;
                Intent fittingIntent = new Intent(this, AFLS.class);
                fittingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(fittingIntent);
                break;
            // The up button returns to the ACM catalog screen in the same way.
            case android.R.id.home:
                handled = true;
                Intent backToCatalogIntent = new Intent(this, ACM.class);
                backToCatalogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backToCatalogIntent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any earlier selection and pending set, so returning to this screen starts a fresh
        // pick.
        APSC.pendingSet.clear();
        selectedPaths.clear();
    }
}
