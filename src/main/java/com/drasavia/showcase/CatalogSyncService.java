package com.drasavia.showcase;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.drasavia.catalog.ACM;
import com.drasavia.catalog.CatalogLoader;
import com.drasavia.earring.R;
import com.drasavia.util.BigIntCodec;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Runs one action per intent on the IntentService worker thread. Progress goes to an optional
 * ResultReceiver as codes: 1 at start, 3 after a full catalog update, 4 after an ads update, 5
 * when a search found data (tag in EXTRA_TEXT), 6 when it found none.
 */
public class CatalogSyncService extends IntentService {
	
	/**
	 * Static, so the value carries across intents. Each branch resets it before its download.
	 */
	private static boolean catalogUpdated = false;
	public static BitmapFactory.Options decodeOptions = null;

	public CatalogSyncService() {
		super("FileTransferService");
	}

	public CatalogSyncService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// In APSC.testMode the offline check is skipped. Otherwise it returns before code 1, so
		// the receiver hears nothing.
		if (!isOnline() && !APSC.testMode) {
			Logger.logErrorMessage("DrasaVia1", "Device is not online.");
			return;
		}
		
		// The receiver extra is optional, and every send is guarded by a null check.
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("com.drasavia.STATUS_RECEIVER");
		if (receiver != null)
		{
			Bundle resultData = Bundle.EMPTY;
			receiver.send(1, resultData);
		}

		final long startTime = System.currentTimeMillis();
	
		// Actions are matched by exact string. An unknown action only produces code 1.
		if (intent.getAction().equals("com.drasavia.ACTION_UPDATE_CATALOG"))  
		{ 
			catalogUpdated = false;
			try
			{
				// A single try covers the whole loop, so an exception on one tag skips the
				// remaining tags. Code 3 is still sent afterwards.
				for (final String tag : APSC.defaultTags) {
					final String catalogURI = PathUtils.buildWorldPath(tag);
					final String currentTag = PathUtils.stripNonLetters(tag);
					// Tags whose path or letters-only name comes out empty are skipped.
					if (TextUtils.isEmpty(catalogURI)) continue;
					if (TextUtils.isEmpty(currentTag)) continue;
					
					// The local name is prefix + tag + extension. For example, tag "summer"
					// becomes "cat_summer" plus Constants.DATA_FILE_EXTENSION.
					final String catalogFileName = downloadCatalog(catalogURI, "cat_", currentTag);
					if (!TextUtils.isEmpty(catalogFileName)) {
						catalogUpdated = true;
						importCatalog(catalogFileName);
					}	
				}
			}
			catch (Exception ex)
			{
				Logger.logErrorMessage("DrasaVia","Error in downloading the catalogs. "+ex.toString());
			}
		
			if (receiver != null)
			{
				Bundle resultData = Bundle.EMPTY;
				receiver.send(3, resultData);
			}
		} //end full catalog download
		else if (intent.getAction().equals("com.drasavia.ACTION_UPDATE_ADS")) {
			catalogUpdated = false;
			final String catalogURI = PathUtils.buildCatalogPath(APSC.currentCatalog);
			final String currentTag = PathUtils.getCatalogTagValue(APSC.currentCatalog);
			if (!TextUtils.isEmpty(catalogURI) && !TextUtils.isEmpty(currentTag)) {
				// Ad data is stored without the "cat_" prefix.
				final String catalogFileName = downloadCatalog(catalogURI, "", currentTag);
				if (!TextUtils.isEmpty(catalogFileName)) {
					catalogUpdated = true;
					loadAds(catalogFileName);
				}
			}
			if (catalogUpdated && receiver != null) {
				Bundle resultData = Bundle.EMPTY;
				receiver.send(4, resultData);
				this.showDownloadNotification("Showcase is ready to display");
			}
		}
		else if (intent.getAction().equals("com.drasavia.ACTION_SEARCH_CATALOG_HASHTAG")) {
			// An empty store label returns without sending code 6, so the receiver has only seen
			// code 1.
			if (TextUtils.isEmpty(APSC.selectedStoreLabel)) return;
			catalogUpdated = false;
			final String catalogURI = PathUtils.buildWorldPath(APSC.selectedStoreLabel);
			final String currentTag = PathUtils.stripNonLetters(APSC.selectedStoreLabel);
			if (!TextUtils.isEmpty(catalogURI) && !TextUtils.isEmpty(currentTag)) {
				final String catalogFileName = downloadCatalog(catalogURI, "cat_", currentTag);
				if (!TextUtils.isEmpty(catalogFileName)) {
					catalogUpdated = true;
					importCatalog(catalogFileName);
				}
			}
			if (catalogUpdated && receiver != null) {
				Bundle resultData = new Bundle();
				// The searched tag is returned so the receiver knows which search succeeded.
				resultData.putString(Intent.EXTRA_TEXT, currentTag);
				receiver.send(5, resultData);
				this.showDownloadNotification("Found showcases for the search.");
			}
			else if (!catalogUpdated && receiver != null) {
				Bundle resultData = Bundle.EMPTY;
				receiver.send(6, resultData);
			}
		} //search download
		
		long elapsedTime = System.currentTimeMillis() - startTime;
	}
	
	/**
	 * Read the ad data file and download its fit and ad images.
	 * @param fileName name of the downloaded ad data file
	 */
	private void loadAds(String fileName) {
		// This empties the previous map object before it is replaced. If readDataFile returns
		// null, pendingItems is left null.
		if (APSC.pendingItems != null) APSC.pendingItems.clear();
		APSC.pendingItems = DataSetLoader.readDataFile(this,fileName);
		if (APSC.pendingItems != null && !APSC.pendingItems.isEmpty())
		{
			Set mapKeys = APSC.pendingItems.keySet();
			APSC.adImageKeys.clear();
			for (Object objectKey : mapKeys)
			{
				String pngKey = (String) objectKey;
				// Only keys containing "_m_" get a "bkgdimg" entry. adImageKeys maps the
				// extracted name to the full key.
				if (pngKey.contains("_m_"))
				{
					String pngName = PathUtils.extractName(pngKey);
					HashMap map = (HashMap) APSC.pendingItems.get(pngKey);
					map.put("bkgdimg", pngName);
					APSC.adImageKeys.put(pngName, pngKey);
				}
			}
			
			// Both downloads read adImageKeys, so they must run after the loop above fills it.
			downloadFitImages();
			downloadAdImages();

			APSC.getDownloadedCatalogs();
			APSC.applyPendingItems();
		}
		else
		{
			Logger.logErrorMessage("FileTransferService", "Error reading data.");
		}
	}
	
	/**
	 * Load a downloaded catalog file and merge its items into the catalog index.
	 * @param fileName name of the downloaded catalog file
	 */
	private void importCatalog(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			// The file is read only if it exists. itemMap is processed either way.
			File catalogFile = new File(APSC.catalogDir, fileName);
			if (catalogFile != null && catalogFile.exists()) {
				CatalogLoader.readCatalogFile(this, fileName);
			}
			// catalogImageKeys is rebuilt from scratch on each call, holding only the "_m_" keys (name to
			// full key).
			Set mapKeys = APSC.itemMap.keySet();
			APSC.catalogImageKeys.clear();
			for (Object objectKey : mapKeys)
			{
				String pngKey = (String) objectKey;
				if (pngKey.contains("_m_"))
				{
					String pngName = PathUtils.extractName(pngKey);
					HashMap map = APSC.itemMap.get(pngKey);
					map.put("bkgdimg", pngName);
					APSC.catalogImageKeys.put(pngName, pngKey);
				}
			}
			
			// An empty itemMap is neither merged, cleared nor downloaded. Entries already in
			// catalogIndex are kept over new ones.
			if (APSC.itemMap != null && APSC.itemMap.size() > 0) {
				Iterator mapIterator = APSC.itemMap.keySet().iterator();
				while (mapIterator.hasNext()) {
					String productName = (String) mapIterator.next();
					if (!APSC.catalogIndex.containsKey(productName)) {
						APSC.catalogIndex.put(productName, APSC.itemMap.get(productName));
					}
				}
				// Clearing here lets the next catalog read start from an empty itemMap.
				APSC.itemMap.clear();
				downloadCatalogImages();	
			}
		}
	}
	
	/**
	 * Download a catalog data file, decoding each line into the local copy.
	 * @return the local file name, or null if nothing was downloaded
	 */
	private String downloadCatalog(String catalogURI, String prefix, String tag) {
		InputStream is = null;
		BufferedReader br = null;
		FileOutputStream fos = null;
		String outputFile = null;
		HttpURLConnection uc = null;

		try {
			outputFile = new StringBuilder().append(prefix).append(tag).append(Constants.DATA_FILE_EXTENSION).toString();
			URL url = new URL(catalogURI);
			uc = (HttpURLConnection) url.openConnection();
			// Reading a header opens the connection. Without Last-Modified, nothing is written and
			// null is returned.
			String lastModified = uc.getHeaderField("Last-Modified");
			
			//only download if this is oK
			if (uc != null && !TextUtils.isEmpty(lastModified)) {
				Date lastModDate = new Date(lastModified);
			    //don't do the local modification check for now
				is = uc.getInputStream();
				// Both the reader and the getBytes below use the platform default charset.
				br = new BufferedReader(new InputStreamReader(is));
				String data = br.readLine();
				// ads ("" prefix) are read from showcaseDir, catalogs from catalogDir
				File targetFile = new File(prefix.isEmpty() ? APSC.showcaseDir : APSC.catalogDir, outputFile);
				fos = new FileOutputStream(targetFile);
				
				while (data != null) {
					// Each input line is decoded separately and written followed by '\n'. The
					// output has one decoded line per input line.
					byte[] dataBytes = BigIntCodec.decode(data).getBytes();
					fos.write(dataBytes);
					fos.write('\n');
					data = br.readLine();
				}
				
				fos.flush();
				// The finally block still runs after this return and closes the connection and
				// streams. Non-IO exceptions, such as an unparseable Last-Modified date, are not
				// caught here.
				return outputFile;
			}
		}
		catch (IOException ex) {
			Logger.logErrorMessage("DrasaVia", "Error in downloading catalog.");
		}
		finally {
			if (uc != null) {
				uc.disconnect();
			}
			try {
				if (br != null) {
					br.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
				//ignore if could not close
			}
		} //cleanup

		return null;
	} //end downloadCatalog method
	
	
	/**
	 * Download all missing catalog item images for the showcase list
	 */
	public void downloadCatalogImages() {
		// There is nothing to fetch when catalogImageKeys is empty.
		if (APSC.catalogImageKeys == null || APSC.catalogImageKeys.size() < 1) {
			return;
		}
		
		
		final long msecTime = System.currentTimeMillis();
		int downloadCount = 0;
		
		URL imageURL = null;
		HttpURLConnection uc = null;
		BufferedInputStream bi = null;
		BufferedOutputStream bo = null;
		Set cacheKeys = APSC.catalogImageKeys.keySet();
		for (Object cacheKey : cacheKeys) {
			String pngKey = APSC.catalogImageKeys.get(cacheKey);
			// Only entries whose full key starts with CATALOG_IMAGE_PREFIX are fetched.
			if (pngKey.startsWith(Constants.CATALOG_IMAGE_PREFIX)) {  //need to download
				try
				{
	    			String catImageFileName = PathUtils.buildPngName(pngKey);
	    			String catImageURL = PathUtils.buildPngPath((String) cacheKey);

	    			imageURL = new URL(catImageURL);
	    			uc = (HttpURLConnection) imageURL.openConnection();
	    			String lastModified = uc.getHeaderField("Last-Modified");
	    			// An absent or unparseable header throws. The exception is caught below and
	    			// that image is skipped.
	    			Date lastModDate = new Date(lastModified);
	    			
	    			// Nothing is written unless auto-save is on.
	    			if (APSC.isAutoSave == true) {
	    				File catImageFile = new File(APSC.catalogImageDir, catImageFileName);
	    			    if (catImageFile.exists() && catImageFile.canRead()) {
		    				Date fileDate = new Date(catImageFile.lastModified());
		    				// The download is skipped when the local file is as new as or newer
		    				// than the server copy. The finally block still disconnects.
		    				if (!fileDate.before(lastModDate)) {
		    					continue;
		    				}
	    			    }
	    			    
	    			    // Any existing file is overwritten, copied one byte at a time through 8 KB
	    			    // buffers.
						bi = new BufferedInputStream(uc.getInputStream(), 8192);
	    			    FileOutputStream imageFileWriter = new FileOutputStream(catImageFile);
						bo = new BufferedOutputStream(imageFileWriter, 8192);
						int readByte;
						while ((readByte = bi.read()) != -1) {
							bo.write(readByte);
						}					 
						downloadCount++;
	    			} // overwrite file if present
				}
				catch (Exception ex) {
					Logger.logErrorMessage("DrasaVia","Problem downloading catalog image: ");
				}
				finally {
					if (uc != null) {
						uc.disconnect();
					}
					try {
						if (bo != null) {
							bo.close();
						}
						if (bi != null) {
							bi.close();
						}
					}
					catch (Exception ex) {
						//ignore if could not close the stream
					}
				}
			} 
		} //for each catalog product item
		final long elapsedTime = System.currentTimeMillis() - msecTime;
	}
	
    /**
     * The text argument becomes the data Uri of the notification intent. Reusing
     * R.string.download_complete as the id replaces any earlier notification.
     */
    void showDownloadNotification(String uri) {
        NotificationManager notifManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
         @SuppressWarnings(value = 
             {"deprecation"})
        Notification myNotification = new Notification(R.drawable.ic_launcher, "Download is complete.", System.currentTimeMillis());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, Uri.parse(uri));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        myNotification.defaults = Notification.DEFAULT_ALL;
         myNotification.setLatestEventInfo(getApplicationContext(), "Download is complete.", "Touch to view images from catalog.", pendingIntent);
        notifManager.notify(R.string.download_complete, myNotification);
    }
    
	/**
	 * retrieve from Web and store all catalog item fit images for
	 * current catalog
	 */
	public void downloadFitImages() {
		if (APSC.adImageKeys == null || APSC.adImageKeys.size() < 1) {
			return;
		}
		

		final long msecTime = System.currentTimeMillis();
		int downloadCount = 0;

		// isBusy stays false while fetches are handed to the controller and becomes true after the
		// loop. Per-item exceptions are caught, so the final assignment always runs.
		APSC.isBusy = false;
		Set cacheKeys = APSC.adImageKeys.keySet();
		for (Object cacheKey : cacheKeys)
		{
			String jpgKey = APSC.adImageKeys.get(cacheKey);
			// Only entries whose full key starts with FIT_IMAGE_PREFIX are requested.
			if (jpgKey.startsWith(Constants.FIT_IMAGE_PREFIX))
			{
				try
				{
					String jpgPath = PathUtils.buildJpgPath((String) cacheKey);
					
					if (!TextUtils.isEmpty(jpgPath))
					{
						ACM.catalogController.fetchImage(jpgKey, jpgPath);
						downloadCount++;
					}
				}
				catch (Exception ex)
				{
					Logger.logErrorMessage("DrasaVia","Problem downloading fit image: ");
				}
			} 
		} //for each catalog fit image
		
		APSC.isBusy = true;
		final long elapsedTime = System.currentTimeMillis() - msecTime;
	}
	
	/**
	 * Download all missing ad background images for the pending ads
	 */
	public void downloadAdImages() {
		if (APSC.adImageKeys == null || APSC.adImageKeys.size() < 1) {
			return;
		}
		
		
		
		final long msecTime = System.currentTimeMillis();
		
		URL imageURL = null;
		HttpURLConnection uc = null;
		BufferedInputStream bi = null;
		BufferedOutputStream bo = null;
		Set mapKeys = APSC.adImageKeys.keySet();
		for (Object objectKey : mapKeys)
		{
			String adKey = APSC.adImageKeys.get(objectKey);
			// Both the URL and the file name come from the full key. An empty URL is logged and
			// skipped.
			String adImageURL = PathUtils.buildAlphaImagePath(adKey);
			
			if (TextUtils.isEmpty(adImageURL))
			{
				Logger.logErrorMessage("DrasaVia", "Could not get aimage info for ad image "+adKey);
				continue;
			}
			String adFileName = PathUtils.buildAlphaImageName(adKey);

			try
			{
				imageURL = new URL(adImageURL);
				uc = (HttpURLConnection) imageURL.openConnection();
				String lastModified = uc.getHeaderField("Last-Modified");
				Date lastModDate = new Date(lastModified);
				// This uses the same freshness rule as catalog images. Files go to
				// showcaseAlphaImageDir.
				if (APSC.isAutoSave == true) {
					File adImageFile = new File(APSC.showcaseAlphaImageDir, adFileName);
					if (adImageFile.exists() && adImageFile.canRead()) {
						Date fileDate = new Date(adImageFile.lastModified());
						if (!fileDate.before(lastModDate)) {
							continue;
						}
					}
					
					bi = new BufferedInputStream(uc.getInputStream(), 8192);
					FileOutputStream imageFileWriter = new FileOutputStream(adImageFile);
					bo = new BufferedOutputStream(imageFileWriter, 8192);
					int readByte;
					while ((readByte = bi.read()) != -1)
					{
						bo.write(readByte);
					}					 
				}
			}
			catch (Exception ex)
			{
				Logger.logErrorMessage("DrasaVia","Problem downloading image.");
			}
			finally {
				if (uc != null) {
					uc.disconnect();
				}
				try {
					if (bo != null) {
						bo.close();
					}
					if (bi != null) {
						bi.close();
					}
				}
				catch (Exception ex) {
					//ignore if could not close the stream
				}
			} //cleanup
		} //for each catalog alpha blend background image
		final long elapsedTime = System.currentTimeMillis() - msecTime;
	}
		
	/**
	 * A network that is still connecting counts as online. As a side effect, showsTutorial is set
	 * to match.
	 */
	private boolean isOnline() {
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
}
