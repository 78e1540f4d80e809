/*
 * Runs the catalog grid screen: it lists every known catalog tag, shows a badge per tag, and
 * routes a tapped or deep-linked tag to a store page, a web coupon page, a login dialog or a
 * showcase activity. Most state lives in static fields of APSC, which this class reads and writes,
 * with counters and sets saved to one SharedPreferences file in onPause and read back in onResume.
 * Catalog downloads run in CatalogSyncService, which reports back through statusReceiver into
 * onResult and from there into handleState. onCreate must run setupViews before handleIntent,
 * because the grid, the image controller and statusReceiver are built there.
 */
package com.drasavia.catalog;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasavia.billing.util.PurchaseCallback;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.drawable.TaskStatus;
import com.drasavia.earring.R;
import com.drasavia.f.showcase.AFLS;
import com.drasavia.gallery.AM;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.AdLinkActivity;
import com.drasavia.showcase.CatalogSyncService;
import com.drasavia.showcase.DataSetLoader;
import com.drasavia.showcase.DataSetWriter;
import com.drasavia.showcase.DateUtils;
import com.drasavia.showcase.EulaManager;
import com.drasavia.showcase.BrandChecker;
import com.drasavia.showcase.FittingRoomActivity;
import com.drasavia.showcase.ScoreboardActivity;
import com.drasavia.showcase.ASC;
import com.drasavia.showcase.StoreLoader;
import com.drasavia.showcase.PathUtils;
import com.drasavia.showcase.WebCouponActivity;
import com.drasavia.util.BigIntCodec;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;
import com.drasavia.util.RAF;
import com.drasavia.util.ResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class ACM extends android.support.v4.app.FragmentActivity implements
		ResultListener {

	boolean loading = false;

	private Resources resources;

	/**
	 * Static, so refreshList and trimCatalogs work on the grid built by the latest setupViews
	 * call.
	 */
	private static GridView gridView;
	/**
	 * Holds the same list object as subcatalogs, so refreshList can refill that list in place and
	 * then only has to call notifyDataSetChanged.
	 */
	private static CatalogAdapter gridAdapter;

	/**
	 * One options object is shared by every decode in loadCatalogImage, so a larger inSampleSize
	 * set after a failed decode stays in force for later images.
	 */
	public static BitmapFactory.Options decodeOptions = null;
	protected static int baseCount = 1;
	private static boolean backPressed = false;
	private static String pendingTag = null;
	/**
	 * Grid contents, kept sorted by refreshList. It is replaced only by clear and addAll, never by
	 * assignment, so the adapter keeps seeing it.
	 */
	static List subcatalogs = new ArrayList();

	public static ActionController catalogController;

	/**
	 * These codes are the resultCode values handled in onResult. INTENT_HANDLED and
	 * SHOW_ALL_STORES are also used as request codes in startActivityForResult.
	 */
	private static final int BAD_REQUEST = 2;
	private static final int CONTENT_AVAILABLE = 3;
	private static final int INTENT_HANDLED = 4;
	private static final int LIST_YOUR_STORE = 6;
	private static final int SHOW_ALL_STORES = 5;
	/**
	 * Mirrors the last resultCode seen in onResult. It starts at 1, the code that only resets this
	 * field.
	 */
	protected int requestState = 1;
	/**
	 * Passed as an extra to CatalogSyncService; its listener is set to this activity in
	 * setupViews, so service replies arrive in onResult.
	 */
	public static RAF statusReceiver;
	private final Handler handler = new Handler();
	/**
	 * Posted hourly after new content arrives, and removed in onStop so no refresh runs while the
	 * activity is stopped.
	 */
	private final Runnable refreshTask = new RefreshRunnable(this);
	private final BroadcastReceiver networkReceiver = new NetworkStateReceiver(
			this);

	/**
	 * Badge bitmaps are decoded once in setupViews and returned by getPromoBanner, so the grid
	 * never decodes them again per cell.
	 */
	public Bitmap newBadge;
	public Bitmap hotBadge;
	public Bitmap saleBadge;
	public Bitmap fitBadge;
	public Bitmap freeBadge;
	public Bitmap loginBadge;
	public Bitmap blankBadge;

	/**
	 * Acts on a result code after onResult has stored it. Codes outside the four cases do nothing.
	 */
	private void handleState(int state) {
		switch (state) {
		case (CONTENT_AVAILABLE): {
			refreshList();
			APSC.lastLocation = DateUtils.refreshDateStamps();
			// Removing first keeps at most one refresh pending: 60 * 60 * 1000 = 3,600,000 ms, one
			// hour after the latest content update.
			handler.removeCallbacks(this.refreshTask);
			handler.postDelayed(this.refreshTask, 60 * 60 * 1000);
		}
			break;

		case (INTENT_HANDLED): {
			// Opens the catalog the service just handled only when it differs from lastVersion.
			// Because lastVersion is set before the call, openShowcase then reloads the data set
			// only if APSC.activeItems is empty.
			if (APSC.lastVersion != null && APSC.lastVersion.equals(APSC.currentCatalog)) {
				break;
			} else {
				APSC.lastVersion = APSC.currentCatalog;
				openShowcase(APSC.currentCatalog);
			}
		}
			break;

		case (SHOW_ALL_STORES): {
			// Records the store picked on the map screen as a tag before rebuilding the grid.
			saveHashtags();
			refreshList();
		}
			break;

		case (LIST_YOUR_STORE): {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notfoundshowcase);
			builder.setMessage(R.string.requestshowcase);
			DialogInterface.OnClickListener requestListener = new RequestShowcaseClickListener(
					this);
			builder.setPositiveButton(R.string.ok, requestListener);
			DialogInterface.OnClickListener cancelListener = new CancelClickListener(
					this);
			builder.setNegativeButton(R.string.no, cancelListener);
			builder.show();

		}
			break;

		default:
			break;
		}
	}

	/**
	 * Adds to both the try-on count and the coins earned, and persists only the try-on count. A
	 * back press sets backPressed, which makes the next call skip counting once and clear the
	 * flag.
	 */
	void addClicks(int count) {
		if (backPressed) {
			backPressed = false;
			return;
		}

		APSC.tryOnCount += count;
		APSC.coinsEarned += count;
		SharedPreferences preferences = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("numClicks", APSC.tryOnCount);
		editor.commit();
	}

	/**
	 * Wi-Fi and connectivity changes both reach networkReceiver; it is registered in onStart and
	 * unregistered in onStop.
	 */
	private IntentFilter buildNetworkFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		return filter;
	}

	private void setupViews() {
		ActionBar bar = getActionBar();
		bar.setDisplayShowTitleEnabled(true);

		if (!EulaManager.isEulaAccepted(this)) {
			EulaManager.showEula(false, this);
		}

		newBadge = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_banner_new);
		hotBadge = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_banner_hot);
		saleBadge = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_banner_sale);
		fitBadge = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_banner_fit);
		freeBadge = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_banner_free);
		loginBadge = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_banner_login);
		blankBadge = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_banner_blank);

		// The Handler is created on the thread running onCreate, which is the main thread, so
		// receiver callbacks can touch views.
		statusReceiver = new RAF(new Handler());
		statusReceiver.setListener(this);
		
		// Showcase and store data are loaded before refreshList further down, which builds the
		// grid from them.
		CatalogLoader.loadShowcase(this);
		StoreLoader.loadStoreInfo(this);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int longSide = (width > height) ? width : height;
		int shortSide = (height < width) ? height : width;
		APSC.screenShortSide = shortSide;
		APSC.screenLongSide = longSide;
		int headerHeight = bar.getHeight() * 2;

		// Example: 1080 x 1920 px at 420 dpi gives 2.57 in and 4.57 in, sqrt(6.61 + 20.9) = 5.24,
		// which rounds to 5, so pageSize is 5.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screen diagonal in inches, used to pick the page size
		double x = Math.pow(width / metrics.xdpi, 2);
		double y = Math.pow(height / metrics.ydpi, 2);
		int screenInches = (int) Math.round(Math.sqrt(x + y));

		// Only screens of 11 inches or more also raise the icon size to 300 x 300. Smaller screens
		// keep whatever icon size APSC already holds.
		if (screenInches < 7) {
			APSC.pageSize = 5;
		} else if (screenInches == 7 || screenInches == 8) {
			APSC.pageSize = 7;
		} else if (screenInches == 9 || screenInches == 10) {
			APSC.pageSize = 10;
		} else if (screenInches == 11 || screenInches == 12) {
			APSC.pageSize = 12;
			APSC.iconWidth = 300;
			APSC.iconHeight = 300;
		} else if (screenInches > 12) {
			APSC.pageSize = 20;
			APSC.iconWidth = 300;
			APSC.iconHeight = 300;
		}

		// Purgeable and input-shareable bitmaps let the decoded pixel data be reclaimed under
		// memory pressure on the platform versions that honor these flags.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		gridView = (GridView) findViewById(R.id.gv_subcatalogs);
		gridAdapter = new CatalogAdapter(this, ACM.this, subcatalogs);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new CatalogItemClickListener(this));

		CatalogImageLoader imageLoader = new CatalogImageLoader(this,
				this.getResources().getString(R.string.catalogimage));

		// A share of 0.35 of memory is given to the catalog image cache, which the controller
		// attaches through the support fragment manager.
		imageLoader.setMemCacheSizePercent(0.35f);

		catalogController = new ActionController(this, APSC.fittingItemWidth);
		catalogController.addImageCache(this.getSupportFragmentManager(), imageLoader);
		catalogController.setFadeIn(false);

		refreshList();

		// The promo code task starts at most once per process, on the first setupViews call, and
		// only with a network. The flag is cleared even when there is no network, so that task is
		// not retried later.
		if (APSC.isFirstRun) {
			if (isNetworkConnected()) {
				startLoadTask();
			}

			APSC.isFirstRun = false;
		}
	}

	/**
	 * Routes an incoming intent. SEND and SEND_MULTIPLE with an image or text type open the
	 * fitting room. VIEW links whose scheme and host match the app's resources carry campaign
	 * values and a catalog id. clearUtmValues runs first, so values from an earlier link never
	 * leak into this one.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		APSC.clearUtmValues();
		String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			String extraText = intent.getStringExtra(Intent.EXTRA_TEXT);
			if ("text/plain".equals(type)) {

				Logger.logErrorMessage("ACM", "here received text");

			} else if (type.startsWith("image/")) {
				Logger.logErrorMessage("ACM", "here received image");
			}

			APSC.styleLabel = Constants.FROM_CATALOGS;
			Intent fittingIntent = new Intent(this, FittingRoomActivity.class);
			fittingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			fittingIntent.putExtra(Constants.EXTRA_MODE, Constants.MODE_FITTING_ROOM);

			startActivity(fittingIntent);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				Logger.logErrorMessage("ACM", "here received images");
				APSC.styleLabel = Constants.FROM_CATALOGS;
				Intent fittingIntent = new Intent(this, FittingRoomActivity.class);
				fittingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				fittingIntent.putExtra(Constants.EXTRA_MODE, Constants.MODE_FITTING_ROOM);

				startActivity(fittingIntent);
			}
		} else if (Intent.ACTION_VIEW.equals(action)) {
			String scheme = intent.getScheme();
			Uri uri = intent.getData();

			if (scheme != null && uri != null) {
				String host = uri.getHost();

				if (host == null) {
					return;
				}

				// Two link forms are accepted: the app's own scheme with its tryit host, or plain
				// http with the mtryonapps host. Any other VIEW link is ignored.
				if ((scheme.equals(getResources().getString(R.string.drasavia)) && host
						.equals(getResources().getString(R.string.tryit)))
						|| (scheme.equals("http") && host.equals(getResources()
								.getString(R.string.mtryonapps)))) {
					String param = uri.getQueryParameter(getResources()
							.getString(R.string.utmsource));

					// Each campaign parameter is copied only when present and non-empty, leaving
					// the value cleared above otherwise.
					if (!TextUtils.isEmpty(param)) {
						APSC.utmSourceValue = param;
					}

					param = uri.getQueryParameter(getResources().getString(
							R.string.utmmedium));
					if (!TextUtils.isEmpty(param)) {
						APSC.utmMediumValue = param;
					}

					param = uri.getQueryParameter(getResources().getString(
							R.string.utmcampaign));
					if (!TextUtils.isEmpty(param)) {
						APSC.utmCampaignValue = param;
					}

					param = uri.getQueryParameter(getResources().getString(
							R.string.utmcontent));
					if (!TextUtils.isEmpty(param)) {
						APSC.utmContentValue = param;
					}

					param = uri.getQueryParameter(getResources().getString(
							R.string.utmterm));
					if (!TextUtils.isEmpty(param)) {
						APSC.utmTermValue = param;
					}

					// A link without a catid parameter stops here, after its campaign values have
					// been stored.
					param = uri.getQueryParameter("catid");

					if (TextUtils.isEmpty(param)) {
						return;
					}

					String newTag = null;

					// Ids containing "_f_" are used as they are. Others are decoded with
					// BigIntCodec, and a failed or empty decode falls back to the raw parameter.
					if (!param.contains("_f_")) {
						try {
							newTag = BigIntCodec.decode(param);
						} catch (Exception ex) {

						}
					}

					if (TextUtils.isEmpty(newTag)) {
						APSC.appTag = param;
					} else {
						APSC.appTag = newTag;
					}

					if (!TextUtils.isEmpty(APSC.utmSourceValue)) {
						APSC.utmExtraValue = APSC.appTag;
					}

					Logger.logErrorMessage("Showroom",
							"here cat "
									+ PathUtils.getCatalogTagValue(APSC.appTag));

					boolean result = selectCatalog(APSC.appTag);
					// Records per link whether selectCatalog accepted it, stored as the string
					// "true" or "false" and keyed by the full link.
					APSC.tryOnMap.put(uri.toString(),
							Boolean.toString(result));
				}
			}
		}
	}

	/**
	 * Called from onPause. It persists the counters, the current tag and the downloaded names,
	 * writes the wish list only when it has entries, and then tells the image controller to stop
	 * its tasks and flush its cache. onResume undoes the early exit.
	 */
	private void savePreferences() {
		SharedPreferences preferences = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("numClicks", APSC.tryOnCount);
		editor.putInt(getResources().getString(R.string.num_catalogs),
				APSC.bitmapCounter);
		editor.putBoolean(APSC.ttlUpgradeKey, APSC.isUpgraded);
		editor.putString(getResources().getString(R.string.curcatalogtag),
				APSC.appTag);
		editor.putStringSet(
				getResources().getString(R.string.pref_showlist),
				APSC.catalogNames);
		editor.commit();

		if (APSC.wishList != null && APSC.wishList.size() > 0) {
			DataSetWriter.saveDataFile(this, Constants.WISHLIST_FILE_NAME
					+ Constants.DATA_FILE_EXTENSION);
		}

		catalogController.setPauseWork(false);
		catalogController.setExitTasksEarly(true);
		catalogController.flushCache();
	}

	/**
	 * Reloads the try-on count, defaulting to 5, and opens the scoreboard on every fifth
	 * store-locator use. The count is tested before it is incremented: at launchCount 0, 5, 10 and
	 * so on the remainder is 0, so the scoreboard opens and the count becomes 1, 6, 11.
	 */
	private void loadClickState() {
		SharedPreferences preferences = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);

		APSC.tryOnCount = preferences.getInt("numClicks", 5);

		int popCount = APSC.launchCount % 5;
		APSC.launchCount++;

		if (popCount == 0) {
			Intent intent = new Intent(this, ScoreboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Runs on every resume. The wish list is read from disk only while it is empty. The name and
	 * tag sets are filled from preferences only while they are empty, so in-memory changes are not
	 * overwritten. A catalog update starts whenever a network is up.
	 */
	private void restorePreferences() {
		if (APSC.wishList == null || APSC.wishList.size() < 1) {
			loadTreasureBox();
		}

		SharedPreferences preferences = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);
		APSC.tryOnCount = preferences.getInt("numClicks", 5);
		APSC.bitmapCounter = preferences.getInt(
				getResources().getString(R.string.num_catalogs), 0);
		APSC.isUpgraded = preferences.getBoolean(APSC.ttlUpgradeKey,
				false);
		// An empty string is stored when no user email has been saved.
		APSC.userDomain = preferences.getString(
				getResources().getString(R.string.pref_curuseremail), "");
		APSC.appTag = preferences.getString(getResources().getString(
				R.string.curcatalogtag), getResources().getString(
				R.string.samplecatalog));
		
		if (APSC.catalogNames.size() < 1) {
			APSC.catalogNames = new HashSet(preferences
					.getStringSet(
							getResources().getString(R.string.pref_showlist),
							new HashSet()));
		}		

		if (APSC.defaultTags.size() < 1) {
			// A copy: SharedPreferences writes nothing for the very set it handed out.
			APSC.defaultTags = new HashSet(preferences.getStringSet(
					getResources().getString(R.string.hashtaglist),
					new HashSet()));
		}

		if (isNetworkConnected()) {
			startCatalogUpdate();
		}
	}

	/**
	 * Clears the image caches on low memory only while the grid is hidden, so visible thumbnails
	 * are not dropped.
	 */
	private void trimCatalogs() {
		if (gridView.getVisibility() != View.VISIBLE) {
			catalogController.setPauseWork(false);
			catalogController.setExitTasksEarly(true);
			catalogController.flushCache();
			catalogController.clearCache();
		}
	}

	private boolean canShowCatalog() {
		return true;
	}

	public void showMessage(int title, int str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(str);
		builder.setPositiveButton("OK", new DismissClickListener(this)).show();
	}

	/**
	 * Receives status codes from CatalogSyncService through statusReceiver. For BAD_REQUEST,
	 * resultData must carry the error text under EXTRA_TEXT, which is shown in a long toast.
	 */
	@Override
	public void onResult(int resultCode, Bundle resultData) {
		switch (resultCode) {
		case 1: {
			this.requestState = 1;
		}
			break;

		case (BAD_REQUEST): {
			this.requestState = BAD_REQUEST;
			String error = resultData.getString(Intent.EXTRA_TEXT);
			Toast.makeText(this, getString(R.string.error, error),
					Toast.LENGTH_LONG).show();
		}
			break;

		case (CONTENT_AVAILABLE): {
			this.requestState = CONTENT_AVAILABLE;
			handleState(CONTENT_AVAILABLE);
		}
			break;

		case (INTENT_HANDLED): {
			this.requestState = INTENT_HANDLED;
			handleState(INTENT_HANDLED);
		}
			break;

		case (SHOW_ALL_STORES): {
			this.requestState = SHOW_ALL_STORES;
			handleState(SHOW_ALL_STORES);
		}
			break;

		case (LIST_YOUR_STORE): {
			this.requestState = LIST_YOUR_STORE;
			handleState(LIST_YOUR_STORE);
		}
			break;

		default:
			break;
		}

	}

	public void showToast(CharSequence sequence) {
		Toast.makeText(this, sequence, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true when the tag led to an action the code treats as success. Tags containing "_a_"
	 * are ads: a store link in vdrapplink opens the market page, otherwise a caturl opens
	 * WebCouponActivity. Other tags go through the download, lock, free, promo and credit checks
	 * below.
	 */
	public boolean selectCatalog(String catalogName) {
		SharedPreferences preferences = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String userTag = null;
		HashMap<Object, Object> info = null;

		if (catalogName.contains("_a_")) {
			String url = null;

			if (APSC.catalogIndex.containsKey(catalogName)) {
				info = (HashMap<Object, Object>) APSC.catalogIndex
						.get(catalogName);
				if (info != null && info.containsKey("vdrapplink")) {
					userTag = (String) info.get("vdrapplink");

					if (!userTag.isEmpty()) {
						// showsTutorial holds the last result of isNetworkConnected. When it is
						// already true the live check is skipped; when it is false connectivity is
						// checked again before refusing.
						if (!APSC.showsTutorial && !isNetworkConnected()) {
							showMessage(R.string.nonetwork,
									R.string.turnonwifi);
							return false;
						}

						// A missing market app is only logged, and the method still returns true.
						Uri uri = Uri.parse("market://details?id=" + userTag);
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(marketIntent);
						} catch (ActivityNotFoundException e) {
							Logger.logErrorMessage(
									"Showroom",
									"Android Market is not installed, can not install app.");
						}

						return true;
					}
				}

				if (info != null && info.containsKey("caturl")) {
					url = (String) info.get("caturl");

					// Entries from catalogIndex need a URL starting with "http", while entries
					// from imageMap below only need "://".
					if (!url.isEmpty() && url.startsWith("http")) {
						if (!APSC.showsTutorial && !isNetworkConnected()) {
							showMessage(R.string.nonetwork,
									R.string.turnonwifi);
							return false;
						}

						Intent intent = new Intent(this, WebCouponActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("adinfo", url);
						startActivity(intent);

						return true;
					}
				}
			} else if (APSC.imageMap.containsKey(catalogName)) {
				info = (HashMap<Object, Object>) APSC.imageMap
						.get(catalogName);
				if (info != null && info.containsKey("caturl")) {
					url = (String) info.get("caturl");
					if (!url.isEmpty() && url.contains("://")) {

						if (!APSC.showsTutorial && !isNetworkConnected()) {
							showMessage(R.string.nonetwork,
									R.string.turnonwifi);
							return false;
						}

						Intent intent = new Intent(this, WebCouponActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("adinfo", url);
						startActivity(intent);
						return true;
					}
				}
			}

		} else {
			// Refreshes APSC.catalogNames so the downloaded check below sees files present now.
			APSC.getDownloadedCatalogs();

			if (APSC.catalogNames.contains(catalogName)) {
				openShowcase(catalogName);
				return true;
			} else if (catalogName.contains("lock")
					&& !APSC.isMigrated) {
				info = (HashMap<Object, Object>) APSC.imageMap
						.get(catalogName);
				if (info != null && info.containsKey("vdr")) {
					userTag = (String) info.get("vdr");
					userTag = userTag.toLowerCase();
					if (APSC.defaultSet.contains(userTag)
							|| BrandChecker.isBrandInBox(this, userTag)) {
						APSC.appNamespace = userTag;
					} else {
						showLoginDialog(userTag);
						return false;
					}
				}

			}

			// The promo expiry string is read from preferences on each call before hasValidExpiry
			// is checked.
			APSC.expiryDate = preferences.getString(
					"CurUserPromoTill", "");
			if (catalogName.contains("free")
					|| APSC.hasValidExpiry()) {
				loadCatalog(catalogName);
				return true;
			}

			if (catalogName.contains("lock")) {
				loadCatalog(catalogName);
				return true;
			}

			// A true flag stored under the tag itself marks a catalog unlocked earlier with a
			// credit, so reopening it costs nothing.
			if (preferences.getBoolean(catalogName, false)) {
				loadCatalog(catalogName);
				return true;
			}

			// Spends one credit on a g_std tag. Example: with bitmapCounter at 2 and tag "x_g_std"
			// not yet unlocked, the counter drops to 1 and the tag is saved as unlocked.
			if (catalogName.contains("g_std")
					&& APSC.bitmapCounter > 0) {
				APSC.bitmapCounter--;
				editor.putInt("numCatalogs", APSC.bitmapCounter);
				editor.putBoolean(catalogName, true);
				editor.commit();
				loadCatalog(catalogName);
				return true;
			}

			// Tags that pass no check are still loaded, but the caller is told false.
			loadCatalog(catalogName);
			return false;
		}

		return (false);
	}

	/**
	 * Direct tags and the catalog last opened are shown at once. Asset tags are loaded from the
	 * bundled data set first. Tags in catalogIndex are handed to CatalogSyncService, which reports
	 * back through statusReceiver. canShowCatalog always returns true, so the guard never stops a
	 * load.
	 */
	public void loadCatalog(String catalogName) {
		if (!canShowCatalog()) {
			return;
		}

		if (APSC.lastVersion != null && APSC.lastVersion.equals(catalogName)) {
			openShowcase(catalogName);
			return;
		}

		if (catalogName.startsWith(Constants.DIRECT_TAG_PREFIX)) {
			openShowcase(catalogName);
			return;
		} else if (catalogName.startsWith(Constants.ASSET_TAG_PREFIX)) {
			boolean result = DataSetLoader.loadDataSet(
					this.getApplicationContext(), catalogName);
			if (result) {
				openShowcase(catalogName);
				return;
			} else {
				Logger.logErrorMessage("Showroom",
						"here900, could not load catalog from asset "
								+ catalogName);
			}

		} else if (APSC.catalogIndex != null
				&& APSC.catalogIndex.containsKey(catalogName)) {
			Intent intent = new Intent(
					"com.drasavia.ACTION_UPDATE_ADS", null,
					this, CatalogSyncService.class);
			// currentCatalog must be set before the service starts, because handleState reads it
			// when the service reports INTENT_HANDLED.
			APSC.currentCatalog = catalogName;
			intent.putExtra("com.drasavia.STATUS_RECEIVER",
					statusReceiver);

			startService(intent);
		}

		// The toast appears for service loads, failed asset loads and unknown tags alike. APSC.sku
		// is cleared in each of these cases.
		Toast.makeText(this, "Loading the showcase, please wait.",
				Toast.LENGTH_LONG).show();

		APSC.sku = null;
	}

	/**
	 * Switches the data set unless the tag has the preloaded marker or is already the last one
	 * loaded with items present. It then picks the screen from the tag: "_f_" opens AFLS, "_g_"
	 * opens ASC in catalog mode, and anything else is only logged. lastVersion changes only when
	 * an activity is started.
	 */
	public void openShowcase(String catalogName) {
		boolean result = true;

		if (!catalogName.contains(Constants.PRELOADED_MARKER)) {
			if (APSC.lastVersion == null
					|| !APSC.lastVersion.equals(catalogName)
					|| APSC.activeItems.size() < 1) {
				result = DataSetLoader.switchDataSet(this, catalogName);
			}
		}

		if (result) {
			HashMap<Object, Object> info = (HashMap<Object, Object>) APSC.imageMap
					.get(catalogName);
			if (info != null && info.containsKey("vdr")) {
				APSC.appNamespace = (String) info
						.get("vdr");
				APSC.appNamespace = APSC.appNamespace.toLowerCase();
			}

			if (catalogName.contains("_f_")) {
				// Square items at a third of the long side: on a 1920 px screen each item is 640 x
				// 640.
				APSC.itemWidth = APSC.screenLongSide / 3;
				APSC.itemHeight = APSC.screenLongSide / 3;
				APSC.lastVersion = catalogName;
				Intent i = new Intent(this, AFLS.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} else if (catalogName.contains("_g_")) {
				APSC.lastVersion = catalogName;
				Intent intent = new Intent(this, ASC.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(
						Constants.EXTRA_MODE,
						Constants.SHOWCASE_TYPE_CATALOG);
				startActivity(intent);
			} else {
				Logger.logErrorMessage("Showroom", "Undefined showcase type");
			}
		} else {
			Logger.logErrorMessage("Showroom", "could not load showcase");
		}
	}

	/**
	 * Returns null for an empty tag or a missing or unreadable file. Otherwise it decodes the
	 * tag's png from APSC.catalogImageDir using the shared decodeOptions.
	 */
	public BitmapDrawable loadCatalogImage(String catalogTag) {
		BitmapDrawable drawable = null;
		if (!TextUtils.isEmpty(catalogTag)) {
			String name = PathUtils.buildPngName(catalogTag);

			File f = new File(APSC.catalogImageDir, name);

			if (f == null || !f.exists() || !f.canRead()) {
				Logger.logErrorMessage("Showroom",
						"Could not find the catalog image file.");
			} else {
				// Negative out sizes are written back whenever earlier decodes left positive ones
				// in the shared options.
				if (decodeOptions != null && decodeOptions.outHeight > 0
						&& decodeOptions.outWidth > 0) {
					decodeOptions.outHeight = -1;
					decodeOptions.outWidth = -1;
				}

				try {
					drawable = new BitmapDrawable(resources,
							BitmapFactory.decodeFile(f.getAbsolutePath(),
									decodeOptions));
				} catch (Exception | OutOfMemoryError ex) {
					// One retry with a larger sample size: 0 or 1 becomes 2 and 2 becomes 3. The
					// new value stays in the shared options for every later decode, and the retry
					// itself is not guarded.
					decodeOptions.inSampleSize = Math.max(decodeOptions.inSampleSize, 1) + 1;
					drawable = new BitmapDrawable(resources,
							BitmapFactory.decodeFile(f.getAbsolutePath(),
									decodeOptions));
				}
			}
		}
		return drawable;
	}

	/**
	 * Catalog-style tags are looked up in imageMap and all others in catalogIndex, reading the
	 * "catt" value. A missing or empty title becomes "", so callers never get null.
	 */
	public String getCatalogTitle(String catalogName) {
		String title = null;
		if (PathUtils.isCatalogTag(catalogName)) {
			if (APSC.imageMap.containsKey(catalogName)) {
				title = (String) APSC.imageMap
						.get(catalogName).get("catt");
			}
		} else {
			if (APSC.catalogIndex.containsKey(catalogName)) {
				title = (String) APSC.catalogIndex
						.get(catalogName).get("catt");
			}
		}

		if (TextUtils.isEmpty(title)) {
			title = "";
		}

		return (title);
	}

	/**
	 * The chooser lets the user pick a mail app, and the selected store label is appended to the
	 * body text. A device with no mail app gets a short toast instead.
	 */
	public void sendRequestEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@showroom.example" });
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.requestemailtitle));
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.requestemailtext)
				+ APSC.selectedStoreLabel);
		try {
			startActivity(Intent.createChooser(i, "Send email..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, R.string.noemailclient, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Maps the entry's "catprom" value to one of the badges decoded in setupViews. Unknown or
	 * missing values give blankBadge. For "lock" the blank badge also shows when the vendor is
	 * already in defaultSet, and the login badge shows otherwise.
	 */
	public Bitmap getPromoBanner(String catalogName) {
		String promoTag = null;
		String vndr = "default";

		if (PathUtils.isCatalogTag(catalogName)) {
			if (APSC.imageMap.containsKey(catalogName)) {
				promoTag = (String) APSC.imageMap
						.get(catalogName)
						.get("catprom");
				vndr = (String) APSC.imageMap
						.get(catalogName).get("vdr");
			}
		} else {
			if (APSC.catalogIndex.containsKey(catalogName)) {
				promoTag = (String) APSC.catalogIndex
						.get(catalogName).get("catprom");
				vndr = (String) APSC.catalogIndex
						.get(catalogName).get("vdr");
			}
		}

		if (!TextUtils.isEmpty(promoTag)) {
			if (promoTag.equals("new")) {
				return newBadge;
			}

			if (promoTag.equals("sale")) {
				return saleBadge;
			}

			if (promoTag.equals("hot")) {
				return hotBadge;
			}

			if (promoTag.equals("fit")) {
				return fitBadge;
			}

			if (promoTag.equals("free")) {
				return freeBadge;
			}

			if (promoTag.equals("lock")) {
				if (APSC.defaultSet.contains(vndr)) {
					return blankBadge;
				} else {
					return loginBadge;
				}
			}
		}

		return blankBadge;
	}

	/**
	 * Adds the selected store label to defaultTags and writes the whole set back.
	 * restorePreferences reads it only while the in-memory set is empty.
	 */
	public void saveHashtags() {		
		SharedPreferences preferences = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		APSC.defaultTags.add(APSC.selectedStoreLabel);
		editor.putStringSet(
				getResources().getString(R.string.hashtaglist),
				APSC.defaultTags);
		editor.commit();
	}

	/**
	 * A missing or unreadable wish-list file leaves an empty TreeMap, so callers can call size()
	 * without a null check.
	 */
	public void loadTreasureBox() {
		APSC.wishList = DataSetLoader
				.readDataFile(this, Constants.WISHLIST_FILE_NAME
						+ getResources().getString(R.string.asfileextension));
		if (APSC.wishList == null) {
			APSC.wishList = new TreeMap<>();
		}
	}

	public boolean emailPromoCode(String selectedText) {
		boolean result = true;
		// Keeps only letters and space separators: "Code #42!" becomes "Code ". The length is then
		// capped before the text goes into the mail body.
		selectedText = selectedText.replaceAll("[^\\p{L}\\p{Z}]", "");
		if (selectedText.length() > 128) {
			selectedText = selectedText.substring(0, 127);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@showroom.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT,
				"Please send me promo code for this brand.");

		intent.putExtra(Intent.EXTRA_TEXT, selectedText);

		try {
			startActivity(Intent.createChooser(intent, "Send email..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
			result = false;
		}

		return (result);
	}

	/**
	 * Rebuilds the grid from three sources in order: downloaded names, imageMap keys, then
	 * catalogIndex keys, skipping duplicates. The merged list is sorted and copied into the shared
	 * subcatalogs list. The grid then scrolls back to the top.
	 */
	public void refreshList() {
		List catalogs = new ArrayList();
		APSC.getDownloadedCatalogs();
		catalogs.addAll(APSC.catalogNames);

		if (APSC.imageMap != null && APSC.imageMap.size() > 0) {
			Set<String> keys = APSC.imageMap.keySet();
			for (String key : keys) {
				if (!catalogs.contains(key)) {
					catalogs.add(key);
				}
			}
		}

		if (APSC.catalogIndex != null && APSC.catalogIndex.size() > 0) {
			Set<String> keys = APSC.catalogIndex.keySet();
			for (String key : keys) {
				if (!catalogs.contains(key)) {
					catalogs.add(key);
				}
			}
		}

		subcatalogs.clear();
		subcatalogs.addAll(catalogs);
		Collections
				.sort(subcatalogs, new CaseInsensitiveComparator(this));
		gridAdapter.notifyDataSetChanged();

		gridView.smoothScrollToPosition(0);
		gridView.invalidate();
		APSC.lastLocation = DateUtils.refreshDateStamps();
	}

	/**
	 * Creates the vendor set if needed, stores the brand lowercased, and saves the whole set under
	 * the "brand" key.
	 */
	@SuppressWarnings("unchecked")
	public void addBrand(String brand) {
		if (APSC.defaultSet == null) {
			APSC.defaultSet = new HashSet();
		}

		if (!APSC.defaultSet.contains(brand)) {
			APSC.defaultSet.add(brand.toLowerCase());
		}

		SharedPreferences preferences = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet("brand", APSC.defaultSet);

		editor.commit();
	}

	/**
	 * Asks CatalogSyncService for a catalog update. Its reply reaches onResult through
	 * statusReceiver, and analytics are sent right after the request.
	 */
	public void startCatalogUpdate() {
		Intent requestIntent = new Intent("com.drasavia.ACTION_UPDATE_CATALOG", null, this,
				CatalogSyncService.class);
		requestIntent.putExtra("com.drasavia.STATUS_RECEIVER",
				statusReceiver);
		startService(requestIntent);
		APSC.sendAnalytics();
	}

	/**
	 * The login button's listener receives the email and password fields, the error label and the
	 * vendor. The other button opens PromoEmailListener instead.
	 */
	public void showLoginDialog(String vendor) {
		LayoutInflater factory = LayoutInflater.from(this);
		View loginView = factory.inflate(R.layout.brand_login, null);
		final TextView errorText = (TextView) loginView
				.findViewById(R.id.text_entry_error);
		final EditText emailText = (EditText) loginView
				.findViewById(R.id.et_email);
		final EditText passwordText = (EditText) loginView
				.findViewById(R.id.et_password);

		DialogInterface.OnClickListener listener = new PromoEmailListener(
				this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.membership_subscribe_title)
				.setIcon(android.R.drawable.ic_dialog_info).setView(loginView)
				.setPositiveButton(R.string.login, new LoginClickListener(this,
						emailText, passwordText, errorText, vendor))
				.setNegativeButton(R.string.getpromocode, listener);

		builder.show();
	}

	/**
	 * Besides answering, it records the result in APSC.showsTutorial, which selectCatalog reads as
	 * the last known network state. A connecting network counts as connected.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo()
						.isConnectedOrConnecting()) {
			APSC.showsTutorial = true;
			return true;
		}

		APSC.showsTutorial = false;
		return false;
	}

	private PromoCodeTask loadTask;

	/**
	 * Starts a promo code task only when none exists or the previous one has finished or been
	 * cancelled, so at most one runs at a time.
	 */
	public void startLoadTask() {
		if (loadTask == null || loadTask.getStatus() == TaskStatus.FINISHED
				|| loadTask.isCancelled()) {
			loadTask = new PromoCodeTask(this);
			loadTask.execute(new String[0]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results of the scan screen, started with request code INTENT_HANDLED, are handled.
		// When that screen sets APSC.campaign and returns OK, the campaign becomes the current tag
		// and is selected.
		switch (requestCode) {
		case INTENT_HANDLED: {
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(APSC.campaign)) {
				APSC.appTag = APSC.campaign;
				selectCatalog(APSC.appTag);
			}

			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before the superclass call so the next addClicks call skips counting once.
		backPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.catalogs_layout);
		// Resources are cached before setupViews because loadCatalogImage builds its drawables
		// from this field.
		resources = getResources();
		setupViews();
		handleIntent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.catalog_manager, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		catalogController.closeCache();
	}

	@Override
	public void onLowMemory() {
		trimCatalogs();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_fittingroom: {

			// Liked photos are loaded from preferences into a new set only while the in-memory set
			// is empty.
			if (APSC.likedSet.size() < 1) {
				SharedPreferences preferences = getSharedPreferences(
						getResources().getString(R.string.showcasepreferences),
						MODE_PRIVATE);
				APSC.likedSet = new HashSet(preferences.getStringSet(
						Constants.likedPhotosKey, new HashSet()));
			}

			APSC.styleLabel = Constants.FROM_CATALOGS;

			Intent intent = new Intent(this, FittingRoomActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Constants.EXTRA_MODE,
					Constants.MODE_FITTING_ROOM);
			startActivity(intent);
			return true;
		}

		case R.id.menu_score: {
			Intent intent = new Intent(this, ScoreboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}

		case R.id.menu_getpromocode: {
			emailPromoCode("Send me the promo code");
			return true;
		}

		case R.id.menu_treasurebox: {
			if (APSC.wishList == null || APSC.wishList.size() < 1) {
				loadTreasureBox();
			}

			// Opens the wish-list showcase only when the list has entries. loadTreasureBox above
			// guarantees the list is not null here.
			if (APSC.wishList.size() < 1) {
				showMessage(R.string.emptytreasurebox,
						R.string.addtotreasurebox);
				return true;
			}

			Intent intent = new Intent(this, ASC.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Constants.EXTRA_MODE,
					Constants.SHOWCASE_TYPE_WISHLIST);
			startActivity(intent);
			return true;
		}

		case R.id.menu_storelocator: {
			// The use counter grows even when there is no network. The store map returns with
			// SHOW_ALL_STORES, which onActivityResult does not handle.
			APSC.usedTreasureMap++;
			if (!isNetworkConnected()) {
				showMessage(R.string.nonetwork, R.string.turnonwifi);
				return false;
			}

			loadClickState();
			final Intent intent = new Intent(this, AM.class);
			APSC.lastUrl = Constants.FROM_CATALOGS;
			startActivityForResult(intent, SHOW_ALL_STORES);
			return true;
		}

		case R.id.menu_scan: {
			startActivityForResult(new Intent(this, AdLinkActivity.class), INTENT_HANDLED);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePreferences();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getApplicationContext().fileList();

		// Reverses the early exit set in savePreferences during onPause, so image loading resumes.
		catalogController.setExitTasksEarly(false);
		restorePreferences();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with unregisterReceiver in onStop. Receiving network changes only while the
		// activity is visible keeps the two calls balanced.
		registerReceiver(networkReceiver, buildNetworkFilter());
	}

	@Override
	protected void onStop() {
		handler.removeCallbacks(this.refreshTask);
		unregisterReceiver(this.networkReceiver);
		super.onStop();
	}

	/**
	 * Created once per activity instance and bound to this activity for purchase callbacks.
	 */
	PurchaseCallback eventListener = new PurchaseListener(this);
}
