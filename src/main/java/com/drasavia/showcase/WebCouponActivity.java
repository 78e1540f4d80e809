/*
 * Shows a coupon or store link in a WebView, records the visit as a purchase entry and lets the
 * user capture the visible page as a try-on image. onCreate picks the link from the "adinfo"
 * extra, else the selected store name, else the style cache's "link", else a fixed default, then
 * adds the UTM query and queues the page load. Most state is shared through static APSC fields,
 * which the purchase, snapshot and preference methods read and write. onPause saves the upgrade
 * flag and onResume reloads it. onStop destroys the WebView and finishes the activity, so coming
 * back always runs a fresh onCreate.
 */
package com.drasavia.showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.drasavia.billing.util.PurchaseCallback;
import com.drasavia.catalog.ACM;
import com.drasavia.drawing2.AST;
import com.drasavia.earring.R;
import com.drasavia.util.Constants;
import com.drasavia.util.ImageSaver;
import com.drasavia.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class WebCouponActivity extends Activity {

	// Settings
	private static String adInfo = null;
	/**
	 * Static, so it outlives the instance; onCreate resets it to null first, and recordPurchase
	 * and captureTryOnImage read the final value.
	 */
	static String couponLink = null;

	// Defaults
	PurchaseCallback webViewCallback = new UpgradePurchaseCallback(this);
	/**
	 * Set by onBackPressed and consumed by the next addClicks call, which then skips counting
	 * exactly once.
	 */
	private static boolean backPressed = false;

	// Helper Vars
	ProgressDialog progressDialog;
	WebView webView;

	/**
	 * Adds numClicks to both tryOnCount and coinsEarned, but persists only tryOnCount under
	 * "numClicks"; e.g. a count of 3 plus 2 clicks stores 5.
	 */
	void addClicks(int numClicks) {
		if (WebCouponActivity.backPressed == true) {

			WebCouponActivity.backPressed = false;

		} else {

			APSC.tryOnCount = APSC.tryOnCount + numClicks;

			APSC.coinsEarned = APSC.coinsEarned + numClicks;

			// Store in Preferences
			SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("numClicks", APSC.tryOnCount);
			editor.commit();

		}
	}

	/**
	 * Does nothing once onStop has nulled webView.
	 */
	private void captureTryOnImage() {
		if (webView != null) {
			// Recycle the Last One
			ImageSaver.recycleBitmap(APSC.defaultBitmap);
			// The bitmap is portrait-sized from the screen sides; at ARGB_8888 it takes 4 bytes
			// per pixel, so 1080 by 1920 is 8,294,400 bytes.
			APSC.defaultBitmap = Bitmap.createBitmap(APSC.screenShortSide, APSC.screenLongSide, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(APSC.defaultBitmap);
			Rect bounds = new Rect();
			webView.getLocalVisibleRect(bounds);
			webView.invalidate(bounds);
			webView.getDrawingRect(bounds);
			webView.draw(canvas);

			// Prepare Write
			FileOutputStream fos = null;
			int jpegQuality = 100;
			// Large captures are written at quality 85 instead of 100 when their byte count
			// exceeds maxImageBytes.
			if (APSC.defaultBitmap.getByteCount() > APSC.maxImageBytes) {
				jpegQuality = 85;
			}

			// Try Write to file
			APSC.snapshotName = APSC.drasaViaName + "_" + DateUtils.getHourStamp() + Constants.IMAGE_EXTENSION;
			File tryWebOnImage = null;
			try {
				tryWebOnImage = new File(APSC.picturesDir, APSC.snapshotName);
				fos = new FileOutputStream(tryWebOnImage);
				APSC.defaultBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos);
				// snapshotPath is only updated when the stream opened; an IOException leaves the
				// previous value.
				APSC.snapshotPath = tryWebOnImage.getAbsolutePath();
			} catch (IOException e) {
				Logger.logError("LookBook", "Image dump failed", e);
			} finally {
				try {
					// fos is still null if the FileOutputStream constructor threw; catching
					// Throwable also swallows that NullPointerException.
					fos.close();
				} catch (Throwable ignore) {
				}
			}

			// Recycle Bitmaps First
			ImageSaver.recycleBitmap(APSC.foregroundPhoto);
			// Both copies must be taken before defaultBitmap is recycled below.
			APSC.foregroundPhoto = APSC.defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);
			ImageSaver.recycleBitmap(APSC.scaledForegroundPhoto);
			APSC.scaledForegroundPhoto = APSC.defaultBitmap.copy(Bitmap.Config.ARGB_8888, true);
			ImageSaver.recycleBitmap(APSC.defaultBitmap);

			// Delete File
			if (tryWebOnImage != null) {
				if (tryWebOnImage.exists()) {
					tryWebOnImage.delete();
				}
			}

			// Start Try On
			if ((APSC.foregroundPhoto == null) || (APSC.scaledForegroundPhoto == null)) {
				return;
			} else {
				APSC.isLoggedIn = true;
				// pageHost is taken from the final link, including any UTM query.
				APSC.pageHost = PathUtils.getHost(WebCouponActivity.couponLink);
				Intent webCouponIntent = new Intent(this, AST.class);
				webCouponIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(webCouponIntent);
			}
		}
	}

	private void savePreferences() {
		// Store preferences
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed1 = prefs.edit();
		// Mirrors loadPreferences: the same preferences file and key, with loadPreferences
		// defaulting to false when nothing was stored.
		ed1.putBoolean(APSC.ttlUpgradeKey, APSC.isUpgraded);
		ed1.commit();
	}

	private void loadPreferences() {

		// Restore preferences
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
		APSC.isUpgraded = prefs.getBoolean(APSC.ttlUpgradeKey, false);

	}

	/**
	 * Builds a purchase record only when buyKey is non-empty. Any exception, such as a
	 * JSONException or a non-string "vdr" value, is logged, and the remaining steps are skipped.
	 */
	private void recordPurchase() {
		// Keys
		final String catalogTag = PathUtils.getCatalogTagValue(APSC.appTag);
		final String styleSuffix = PathUtils.getMarkedSuffix(APSC.currentStyle);
		final String buyKey = PathUtils.getTagKey();

		// Write
		if (!TextUtils.isEmpty(buyKey)) {
			try {
				// Create Object
				JSONObject appObject = new JSONObject();
				appObject.put("buy_item", buyKey);

				// Vendor
				String vdrCache = (String) APSC.styleCache.get("vdr");
				if (!TextUtils.isEmpty(vdrCache)) {
					// Keeps only letters and separator characters, then drops spaces; e.g. "A&B
					// Store 2" becomes "AB Store " and then "ABStore".
					vdrCache = vdrCache.replaceAll("[^\\p{L}\\p{Z}]", "");
					vdrCache = vdrCache.replaceAll(" ", "");
					appObject.put("buy_from", vdrCache);
				}

				// Store Info
				appObject.put("buy_link", WebCouponActivity.couponLink);
				appObject.put("buy_at_time", DateUtils.getHourStamp());
				// Location is added only when both coordinates are nonzero, formatted like
				// "12.5_-3.25".
				if (APSC.latitude != 0 && APSC.longitude != 0) {
					appObject.put("buy_at_loc", new StringBuilder().append(APSC.latitude).append("_").append(APSC.longitude).toString());
				}
				
				// Add To Set
				APSC.buyList.add(appObject);
				
				// Add to OptionMap
				StringBuilder imageLink = new StringBuilder();
				imageLink.append(APSC.pLink).append(catalogTag).append("/").append(styleSuffix).append(APSC.pngSuffix);
				String utmQuery = APSC.getUtmQuery();
				if (!TextUtils.isEmpty(utmQuery)) {
					imageLink.append("?").append(utmQuery);
				}
				// A repeated buyKey overwrites the earlier image link.
				APSC.optionMap.put(buyKey, imageLink.toString());
				
			} catch (Exception e) {
				Logger.logErrorMessage("WebCoupon", e.toString());
			}
		}
	}

	/*
	 * Setup Web
	 */
	public void setupWebView() {
		webView.setWebViewClient(new WebPageClient(this));
		webView.setDrawingCacheEnabled(true);
		// post queues the load on the view's message queue, so it runs after onCreate has
		// returned.
		webView.post(new LoadWebPageTask(this));
	}

	public void showToast(CharSequence toast) {
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
	}

	/*
	 * Menu Handlers
	 */
	public void shareApp() {
		String shareBody = APSC.shareAppIntro + PathUtils.appLink;
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share this app?"));
	}

	public void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please rate us 5 stars!");
		builder.setMessage("If you like our app, please rate us five stars. Thanks for your support!");
		builder.setPositiveButton("Rate 5 Stars", new RateWebClickListener(this));
		builder.setNegativeButton("No", null);
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Marks the next addClicks call to be skipped.
		WebCouponActivity.backPressed = true;
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		// Android requires window features to be requested before setContentView, which would
		// otherwise throw.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Show EULA if not yet accepted
		if (!EulaManager.isEulaAccepted(this)) {
			EulaManager.showEula(false, this);
		}

		// Initialize View
		setContentView(R.layout.webcoupon_layout);
		getActionBar().setHomeButtonEnabled(true);
		setProgressBarIndeterminateVisibility(true);

		// Get Link
		WebCouponActivity.couponLink = null;
		Intent opIntent = getIntent();
		if (opIntent.hasExtra("adinfo")) {
			adInfo = opIntent.getStringExtra("adinfo");
			WebCouponActivity.couponLink = adInfo;
		} else {
			if (!TextUtils.isEmpty(APSC.selectedStoreName)) {
				WebCouponActivity.couponLink = APSC.selectedStoreName;
			}
		}

		if (TextUtils.isEmpty(WebCouponActivity.couponLink)
				&& ((APSC.styleCache != null) && (APSC.styleCache.containsKey("link")))) {
			WebCouponActivity.couponLink = (String) APSC.styleCache.get("link");
		}

		if (TextUtils.isEmpty(WebCouponActivity.couponLink)) {
			// Fallback used when no extra, store name or cached link supplied a value.
			WebCouponActivity.couponLink = "http://shop.example/";
		}
		
		String utmQuery = APSC.buildUtmQuery();
		// If the UTM query starts with the store prefix, the whole link is replaced by it;
		// otherwise the query is appended, after "&" when the link has a query already.
		if (utmQuery.startsWith(APSC.drasaViaStore)) {
			WebCouponActivity.couponLink = APSC.drasaViaStore;
		} else {
			WebCouponActivity.couponLink = WebCouponActivity.couponLink + (WebCouponActivity.couponLink.contains("?") ? "&" : "?") + utmQuery;
		}

		// Create Dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loadingwebsite));
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		setProgressBarIndeterminateVisibility(true);
		webView = (WebView) findViewById(R.id.couponwebview);
		setupWebView();
		// Runs on every creation, so each visit to this screen adds another purchase record.
		recordPurchase();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webcoupon_menu, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.menu_reviewapp:
			APSC.rateApp++;
			showRateDialog();
			break;
		case R.id.menu_shareapp:
			APSC.sharedApp++;
			shareApp();
			break;
		// Returns to the catalog screen, clearing activities stacked above it.
		case android.R.id.home:
			Intent openCatalog = new Intent(this, ACM.class);
			openCatalog.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(openCatalog);
			break;
		case R.id.menu_trythelook:
			// The counters are incremented even when the capture later returns early.
			APSC.tryTheLookUsed++;
			APSC.coinsUsed++;
			captureTryOnImage();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;

	}

	@Override
	protected void onPause() {
		savePreferences();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPreferences();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		// The dialog was cancelable and may already be gone; finish ensures the destroyed WebView
		// is never shown again.
		if (progressDialog.isShowing()) progressDialog.dismiss();
		finish();

	}

}
