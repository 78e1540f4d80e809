/*
 * Detail screen for one item: loadItemDetails copies APSC.styleCache, a map keyed by short codes
 * (adt, adtxt, vdr, prc, link, adrt), into the title, description, vendor, price and rating views.
 * It also builds the share subject and text and sets isFree and purchaseLink. onCreate must bind
 * the views before that first load, then loads the item image for APSC.currentStyle through a
 * cached ActionController. The menu leads to the buy page, share intents and a rate dialog, each
 * gated by isFree, purchaseLink and checkNetwork. checkNetwork also writes its result into
 * APSC.showsTutorial, which later calls read as a cached online flag. onResume reloads the
 * details, and onPause and onDestroy stop and close the loader.
 */
package com.drasavia.showcase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasavia.barcode.BarcodeDialog;
import com.drasavia.catalog.ACM;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.drawable.ImageWorker;
import com.drasavia.earring.R;
import com.drasavia.view.VR;

import java.util.HashMap;

public class ASCI extends FragmentActivity {
	private ImageButton qrCodeButton;
	private ImageButton buyNowButton;
	private ImageView itemImageView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView vendorView;
	private TextView priceView;
	RatingBar itemRating;
	private RatingBar otherReviewRating;
	protected static int viewCount = 0;
	EditText reviewInput;
	private Button postReviewButton;
	/**
	 * Static price string set by loadItemDetails; "0" whenever the item counts as free.
	 */
	private static String priceText = null;
	/**
	 * Static link from the "link" entry; null or empty means there is no buy page, which the menu
	 * and openBuyPage check.
	 */
	static String purchaseLink = null;
	int reviewStars = 0;
	/**
	 * True when the price is empty, "0" or "0.00"; loadItemDetails only updates it when the cache
	 * map is non-empty, otherwise the previous value stays.
	 */
	boolean isFree = false;
	private ActionController itemLoader;
	protected ListView reviewList;
	protected ArrayAdapter reviewAdapter;
	/**
	 * Both buffers are emptied at the start of each loadItemDetails, so repeated loads from
	 * onResume do not pile up text.
	 */
	protected StringBuffer shareSubject = new StringBuffer();
	protected StringBuffer shareText = new StringBuffer();
	/**
	 * Working copy of APSC.styleCache, cleared and refilled on each load.
	 */
	private HashMap itemDetails = new HashMap();
	public String[] reviewHints = { "Enjoys a personalized shopping experience.",
			"Be the first one to review this item." };
	String reviewText;

	/**
	 * Hands the raw text first and the code second to a BarcodeDialog.
	 */
	private void showMessage(CharSequence code, CharSequence rawText) {
		new BarcodeDialog(this).show(rawText, code);
	}

	/**
	 * Alert with a single OK button whose listener gets this activity.
	 */
	final void showAlert(CharSequence title, CharSequence info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(info);
		builder
				.setPositiveButton("OK", new DismissClickListener(this))
				.show();
	}

	/**
	 * Online means an active network exists and is connected or connecting; the same result is
	 * stored in APSC.showsTutorial, so a later caller that sees it true can skip the check.
	 */
	private boolean checkNetwork() {
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo()
						.isConnectedOrConnecting()) {
			isConnected = true;
			APSC.showsTutorial = true;
		} else
			APSC.showsTutorial = false;
		return isConnected;
	}

	/**
	 * Needs the view fields from onCreate to be set. With an empty cache only the title,
	 * description and share subject are set, and the vendor, price, rating and isFree keep
	 * whatever they held.
	 */
	public void loadItemDetails() {
		shareSubject.setLength(0);
		shareText.setLength(0);
		itemDetails.clear();
		itemDetails.putAll(APSC.styleCache);
		if (itemDetails != null && !itemDetails.isEmpty()) {
			String content = (String) itemDetails.get("adt");
			if (TextUtils.isEmpty(content))
				content = "Brightline Sample";
			titleView.setText(content);
			shareSubject.append("Showcase: " + content);
			content = (String) itemDetails.get("adtxt");
			if (TextUtils.isEmpty(content))
				content = "Brightline";
			descriptionView.setText(content);
			shareText.append(content);
			content = (String) itemDetails.get("vdr");
			if (TextUtils.isEmpty(content))
				content = "Powered by http://brightline.example/apps";
			// A vendor containing either fixed name shows the default powered-by line, while
			// shareText still receives the raw vendor string.
			if (content.contains("Larkfield") || content.contains("Brightline"))
				vendorView.setText("Powered by http://brightline.example/apps");
			else
				vendorView.setText("Offered by: " + content);
			shareText.append(", Offered by: " + content);
			content = (String) itemDetails.get("prc");
			// Example: prc "0.00" gives isFree true and shows "$0"; prc "12.50" shows "$12.50"
			// with isFree false.
			if (TextUtils.isEmpty(content) || "0".equals(content)
					|| "0.00".equals(content)) {
				isFree = true;
				content = "0";
			} else
				isFree = false;
			priceText = content;
			priceView.setText("$" + priceText);
			shareText.append("Offered at: $" + priceText);
			purchaseLink = (String) itemDetails.get("link");
			// Only a non-empty link overwrites APSC.selectedStoreName, so an item without one
			// leaves the previous store name in place.
			if (!TextUtils.isEmpty(purchaseLink))
				APSC.selectedStoreName = purchaseLink;

			content = (String) itemDetails.get("adrt");
			otherReviewRating = (RatingBar) findViewById(R.id.ratingbar_otherreview);
			otherReviewRating.setClickable(false);
			// The "adrt" string, possibly null, is converted to a star count; the bar is made
			// non-clickable so it only displays.
			otherReviewRating.setRating(PathUtils.ratingToStars(content));
		} else {
			titleView.setText("Brightline Sample");
			shareSubject
					.append("I would like to share a showcase item with you. Brightline Sample");
			descriptionView.setText("Brightline");
		}
	}

	/**
	 * Skips the network check when APSC.showsTutorial is already true; "No" has no listener and
	 * only dismisses.
	 */
	public void showRateDialog() {
		if (APSC.showsTutorial || checkNetwork()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Please rate us 5 stars!");
			builder.setMessage("If you like our app, please rate us five stars. Thanks for your support!");
			builder.setPositiveButton("Rate 5 Stars", new RateClickListener(this));
			builder.setNegativeButton("No", null);
			builder.show();
		} else
			showAlert("Device is not connected to network.",
					"Please turn on WiFi.");
	}
	
	/**
	 * Shows the intent's "fm" extra, when present, in the barcode dialog as TEXT_TYPE.
	 */
	public void handleTextExtra(){
		if(getIntent().hasExtra("fm"))
			showMessage("TEXT_TYPE", getIntent().getStringExtra("fm"));
	}
	
	/**
	 * Free items get an alert; otherwise the network is rechecked only when showsTutorial is
	 * false, and being online leads to nothing further.
	 */
	public void checkPurchasable(){
		if (isFree) {
			showAlert("This item is free or not for sell.", "");
		} else {
			if (!APSC.showsTutorial) {
				if (!checkNetwork()) {
					showAlert("No internet connection.", "Please turn on WiFi.");
				}
			}
		}
	}

	/**
	 * A free item that still has a link opens the page; the link goes to WebCouponActivity as the
	 * "adinfo" extra. Example: isFree true with an empty link alerts, and the same with a link
	 * opens the page once checkNetwork passes.
	 */
	public void openBuyPage() {
		if (isFree && TextUtils.isEmpty(purchaseLink)) {
			showAlert("This item is free or not for sell.", "");
		} else if (!checkNetwork()) {
			showAlert("No internet connection.", "Please turn on WiFi.");
		} else {
			Intent intent = new Intent(this, WebCouponActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("adinfo", purchaseLink);
			startActivity(intent);
		}
	}

	/**
	 * Subject is the built share subject; the text is purchaseLink alone and may be null.
	 */
	public void shareItem() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); // plain text
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				shareSubject.toString());
		intent.putExtra(android.content.Intent.EXTRA_TEXT, purchaseLink);

		startActivity(Intent.createChooser(intent, "Share this item?"));
	}

	/**
	 * The message goes only into EXTRA_SUBJECT here, while ASC.shareApp sends it as EXTRA_TEXT.
	 */
	public void shareApp() {
		String shareMsg = APSC.shareAppIntro + PathUtils.appLink;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); // plain text
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareMsg);
		startActivity(Intent.createChooser(intent, "Share this app?"));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The EULA is shown when it has not been accepted, and setup continues either way.
		if (!EulaManager.isEulaAccepted(this))
			EulaManager.showEula(false, this);
		setContentView(R.layout.item_detail);
		getActionBar().setHomeButtonEnabled(true);
		itemImageView = (VR) findViewById(R.id.iv_itemimage);
		titleView = (TextView) findViewById(R.id.tv_itemtitle);
		descriptionView = (TextView) findViewById(R.id.tv_itemtext);
		vendorView = (TextView) findViewById(R.id.tv_vendorinfo);
		priceView = (TextView) findViewById(R.id.tv_itemprice);
		qrCodeButton = (ImageButton) findViewById(R.id.btn_qrcode);
		buyNowButton = (ImageButton) findViewById(R.id.btn_buynow);
		itemRating = (RatingBar) findViewById(R.id.ratingbar_itemreview);
		reviewInput = (EditText) findViewById(R.id.et_itemreview);
		postReviewButton = (Button) findViewById(R.id.btn_postitemreview);
		// Must follow the findViewById calls above, which it reads.
		loadItemDetails();
		reviewList = (ListView) findViewById(R.id.reviewList);
		reviewList.setCacheColorHint(Color.TRANSPARENT);
		reviewAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, reviewHints);
		reviewList.setAdapter(reviewAdapter);
		postReviewButton = (Button) findViewById(R.id.btn_postitemreview);
		postReviewButton.setOnClickListener(new ReviewClickListener(this));
		qrCodeButton.setOnClickListener(new QrCodeClickListener(this));
		buyNowButton.setOnClickListener(new BuyClickListener(this));
		CatalogImageLoader imageLoader = new CatalogImageLoader(this,
				"showcaseitemimage");
		imageLoader.setMemCacheSizePercent(.25f);
		// Sized by APSC.imageBarItemWidth; the image for APSC.currentStyle is requested as soon as
		// the cache is attached.
		itemLoader = new ActionController(this, APSC.imageBarItemWidth);
		itemLoader.addImageCache(getSupportFragmentManager(), imageLoader);
		itemLoader.setFadeIn(false);
		itemLoader.setExitTasksEarly(false);
		itemLoader.loadImage(APSC.currentStyle, itemImageView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.showcase_item, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (itemImageView != null) {
			// Cancels any load still bound to the view and drops its drawable before the cache is
			// closed.
			ImageWorker.cancelWork(itemImageView);
			itemImageView.setImageDrawable(null);
		}
		itemLoader.closeCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, ACM.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_buy:
			APSC.findOnlineStores++;
			// Example: a non-free item without a link goes to checkPurchasable, which at most
			// shows a network alert; any item with a link goes to openBuyPage.
			if (isFree && TextUtils.isEmpty(purchaseLink)) {
				showAlert("This item is free or not for sell.", "");
			} else {
				if (!TextUtils.isEmpty(purchaseLink))
					openBuyPage();
				else
					checkPurchasable();
			}
			break;
		case R.id.menu_share:
			APSC.sharedOtherSocialMedia++;
			shareItem();
			break;
		case R.id.menu_shareapp:
			APSC.sharedApp++;
			shareApp();
			break;
		case R.id.menu_reviewapp:
			APSC.rateApp++;
			showRateDialog();
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	@Override
	public void onPause() {
		// Loader work stops and the cache is flushed before super.onPause.
		itemLoader.setPauseWork(false);
		itemLoader.setExitTasksEarly(true);
		itemLoader.flushCache();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from APSC.styleCache on every resume, so changes made while the activity was
		// hidden are shown.
		loadItemDetails();
		itemLoader.setExitTasksEarly(false);
	}

	@Override
	public void onStart() {
		super.onStart();		
	}
}
