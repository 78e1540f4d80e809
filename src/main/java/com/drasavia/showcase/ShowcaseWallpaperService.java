package com.drasavia.showcase;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.service.wallpaper.WallpaperService;

import com.drasavia.catalog.ACM;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;
import com.drasavia.view.VR;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * A wallpaper service that draws through LiveWallpaperEngine. It loads ads from the wishlist file
 * and triggers catalog syncs.
 */
public class ShowcaseWallpaperService extends WallpaperService {
	
	public static boolean reloadImage = true;
	public static String currentImagePath = null;
	public static int displayMode = 0;
	public VR renderer;
	HashMap adData = null;
	Drawable currentDrawable = null;
	public HashMap imageCache = new HashMap();
	public TreeMap sortedAds = new TreeMap();
	public int pendingCount = 0;
	public static BitmapFactory.Options decodeOptions = null;
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}
	
	/**
	 * decodeOptions is static and shared. outHeight and outWidth are preset to the long and short
	 * screen sides, i.e. portrait.
	 */
	private void initialize() {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		if (decodeOptions != null) {
			decodeOptions.outHeight = APSC.screenLongSide;
			decodeOptions.outWidth = APSC.screenShortSide;
		}
		// This runs before the renderer is created, so it must not use the renderer.
		refreshAds();
		renderer = new VR(this);
	}
	
	/**
	 * Get catalog list and see if recreate needed
	 */
	public void refreshAds() {
		// The wishlist file is read only when the in-memory map is missing or empty.
		if (APSC.wishList == null || APSC.wishList.size() < 1) {
			TreeMap wishList = DataSetLoader.readDataFile(this, Constants.WISHLIST_FILE_NAME+Constants.DATA_FILE_EXTENSION);
			if (wishList != null)
				APSC.wishList = wishList;
		}
		// The copy happens only for a non-empty map of a different size. Same-size maps with
		// different content are not copied.
		if (APSC.wishList != null && APSC.wishList.size() > 0 && APSC.wishList.size() != APSC.featuredEntries.size()) {
			APSC.featuredEntries.clear();
			APSC.featuredEntries.putAll(APSC.wishList);
		}

		// This starts a full catalog update. isOnline also updates showsTutorial.
		if (APSC.needsDailyRefresh() && isOnline()) {
			final Intent updateIntent = new Intent(this, CatalogSyncService.class);
			updateIntent.setAction("com.drasavia.ACTION_UPDATE_CATALOG");
			this.startService(updateIntent);
		}
	}
	
	/**
	 * load the next image into the renderer
	 * @return true if an image was loaded
	 */
	public boolean loadImage() {
		// nextFeaturedEntry advances to the next entry. A null result means nothing is loaded and
		// false is returned.
		adData = APSC.nextFeaturedEntry();
		boolean ok = false;
		if (adData != null)
		{
			PathUtils.extractName(APSC.currentFeaturedKey);
			try {
				// Success requires a non-null drawable after the load. Exceptions are logged and
				// give false.
				ACM.catalogController.loadImage(APSC.currentFeaturedKey, renderer);
				currentDrawable = renderer.getDrawable();
				if (currentDrawable != null) {
					ok = true;
				}
			}
			catch (Exception ex) {
				Logger.logErrorMessage("DrasaVia2", "Could not get image");
			}
		}
		return ok;
	}
	
	/**
	 * A network that is still connecting counts as online. showsTutorial is set as a side effect.
	 */
	public boolean isOnline() {
		//see if we have a connection
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected;
		if (cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
			isConnected = true;
			APSC.showsTutorial = true;
		}
		else {
			isConnected = false;
			APSC.showsTutorial = false;
		}
		return isConnected;
	} //see if the device is online
	
	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine(this);
	}
	
}
