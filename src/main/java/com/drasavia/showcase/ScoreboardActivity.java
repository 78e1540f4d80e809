/*
 * Shows the user's try-on credit, treasure and contest counts, with buttons to share, buy, rate,
 * play, toggle sound and open the photo contest. onCreate checks the EULA, sets the layout and
 * wires the buttons in setupViews. onResume sets the speaker icon from APSC.soundEnabled and
 * refreshes the counts from shared preferences. Credit lives in APSC.tryOnCount and is stored
 * under numClicks whenever it changes and on pause. Sharing the app returns through request code
 * 10 and earns APSC.minItems credits. A purchase uses request code 30002, and its result is
 * forwarded to the billing helper.
 */
package com.drasavia.showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasavia.billing.util.FlowCallback;
import com.drasavia.billing.util.PurchaseCallback;
import com.drasavia.billing.util.Purchase;
import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;

public class ScoreboardActivity extends Activity {

	/**
	 * Set by onBackPressed, so that the next addClicks call is skipped once instead of adding
	 * credit. startPurchase clears it.
	 */
	private static boolean skipNextClick = false;
	/**
	 * Set when a purchase starts and passed to the title-bar progress spinner.
	 */
	static boolean purchasePending = false;

	private static RelativeLayout scoreboardLayout;
	private static TextView creditText;
	private static TextView treasuresText;
	private static TextView contestsText;
	private static ImageButton shareButton; 
	private static ImageButton buyButton; 
	private static ImageButton rateButton; 
	private static ImageButton playButton; 
	private static boolean restoredFlag = false;
	static ImageButton speakerButton;
	private static ImageButton photoContestButton;


	// The purchase complete listener. This is the callback for when a purchase
	// is finished
	PurchaseCallback purchaseListener = new PurchaseFinishedListener(this);
	FlowCallback iapListener = new ShowcaseHelperListener(this);


	/**
	 * Adds num to both the try-on count and APSC.coinsEarned, but saves and shows only the try-on
	 * count. For example, 5 credits plus num 3 stores 8 under numClicks. The text view must
	 * already be bound by setupViews.
	 */
	void addClicks(int num) {
		if (skipNextClick == true) {
			skipNextClick = false;
		}
		else {
			APSC.tryOnCount += num;
			APSC.coinsEarned += num;
			// save to preferences.
			SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("numClicks", APSC.tryOnCount);
			editor.commit();
			creditText.setText(Integer.toString(APSC.tryOnCount));
			creditText.invalidate();
		}
	}

	private void showAlert(CharSequence title, CharSequence message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new ScoreboardDismissListener(this)).show();
	}

	final void openContestActivity() {
		Intent intent = new Intent(this, ContestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	final void openHomeActivity() {
		Intent intent = new Intent(this, ACM.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Stores the display's shorter and longer sides in APSC, so 720 by 1280 gives 720 and 1280
	 * however the device is held. The views are kept in static fields, so each onCreate rebinds
	 * them to the newest layout.
	 */
	public void setupViews() {
		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		int longSide = width > height? width : height;

		APSC.screenShortSide  = height < width ? height : width;

		APSC.screenLongSide = longSide;

		scoreboardLayout = (RelativeLayout) findViewById(R.id.layout_scoreboard);
		creditText = (TextView) findViewById(R.id.sctv_credit);
		treasuresText = (TextView) findViewById(R.id.sctv_treasures);
		contestsText = (TextView) findViewById(R.id.sctv_contests);

		shareButton = (ImageButton) findViewById(R.id.btn_scshare);
		shareButton.setOnClickListener(new ShareClickListener(this));

		buyButton = (ImageButton) findViewById(R.id.btn_scbuy);
		buyButton.setOnClickListener(new BuyCoinsClickListener(this));

		rateButton = (ImageButton) findViewById(R.id.btn_scrate);
		rateButton.setOnClickListener(new RateButtonClickListener(this));

		playButton = (ImageButton) findViewById(R.id.btn_scplay);
		playButton.setOnClickListener(new PlayClickListener(this));
		
		speakerButton = (ImageButton) findViewById(R.id.btn_scspeaker);
		speakerButton.setOnClickListener(new SpeakerToggleListener(this));
		
		photoContestButton = (ImageButton) findViewById(R.id.btn_scphotocontest);
		photoContestButton.setOnClickListener(new PhotoContestClickListener(this));
	}

	public void showToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

	}

	boolean canDisplay(Purchase purchase) {
		return true;
	}

	/**
	 * Reads the count back from preferences rather than from memory, with 5 as the value when
	 * nothing is stored and negative values raised to 0. Treasures come from the size of
	 * APSC.wishList, and contests from numContests, which defaults to 0.
	 */
	public void updateStats() {
		// get numClicks from preferences.
		SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Activity.MODE_PRIVATE);

		APSC.tryOnCount = preferences.getInt("numClicks", 5);

		if (APSC.tryOnCount < 0) {
			APSC.tryOnCount = 0;
		}

		int treasures = APSC.wishList.size();
		int contests = preferences.getInt("numContests", 0);

		creditText.setText(Integer.toString(APSC.tryOnCount));
		creditText.invalidate();

		treasuresText.setText(Integer.toString(treasures));
		treasuresText.invalidate();

		contestsText.setText(Integer.toString(contests));
		contestsText.invalidate();

		scoreboardLayout.setVisibility(View.VISIBLE);
		scoreboardLayout.invalidate();
		scoreboardLayout.bringToFront();
	}

	/**
	 * Needs APSC.billingHelper, otherwise it only shows a toast. A random payload string is mapped
	 * to "30002" in APSC.cachedHostMap and passed as the last launch argument. The spinner is
	 * switched on even when the helper is busy and no flow is launched.
	 */
	public void startPurchase() {
		if (APSC.billingHelper == null) {
			showToast("IAP not supported on your device.");
			return;
		}
		APSC.scoreValue = Math.random();
		skipNextClick = false;
		String payloadString = Double.toString(Math.random());
		APSC.cachedHostMap.put(payloadString, Integer.toString(30002));

		purchasePending = true;

		setProgressBarIndeterminateVisibility(purchasePending);

		// launch the purchase UI flow.
		// We will be notified of completion via purchaseListener
		if (!APSC.billingHelper.isBusy()) {
			APSC.billingHelper.launchPurchaseFlow(this, 
					APSC.coinsKey, 
					"inapp", 
					30002, 
					purchaseListener, 
					payloadString);	
		}

	}

	public void saveClicks() {

		// save activity states
		SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("numClicks", APSC.tryOnCount);
		editor.commit();

	}

	/**
	 * Without a network only the no-network alert appears. The rating action lives in
	 * RateAppClickListener, and No just closes the dialog.
	 */
	public void rateApp() {
		if (!isNetworkAvailable()) {
			showAlert("Device is not connected to network.", "Please turn on WiFi.");
			return;
		}
		
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Please rate us 5 stars!");
		alert.setMessage("To request new try-on catalogs or give us your feedbacks, please email to support@company.example.");
		alert.setPositiveButton("Rate 5 Stars", new RateAppClickListener(this));
		alert.setNegativeButton("No", null);
		alert.show();
	}

	/**
	 * Launched for a result with request code 10. Any return from the chooser, whatever its result
	 * code, therefore adds credit in onActivityResult.
	 */
	public void shareApp() {
		String shareText = APSC.shareAppIntro +" "+PathUtils.appLink;

		Intent shareMessageIntent = new Intent(Intent.ACTION_SEND);
		shareMessageIntent.setType("text/plain");
		shareMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareMessageIntent.putExtra(Intent.EXTRA_SUBJECT, "I think you will really like this cool app!");
		shareMessageIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivityForResult(Intent.createChooser(shareMessageIntent, "Share this app?"), 10);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null  && activeNetworkInfo .isConnectedOrConnecting()) {
			APSC.showsTutorial = true;
			return true;
		}
		
		APSC.showsTutorial = false;
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 30002:
			if (APSC.billingHelper != null) {
				APSC.billingHelper.handleActivityResult(requestCode, resultCode, data);
			}
			break;

		case 10:
			addClicks(APSC.minItems);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		skipNextClick = true;
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		WindowManager.LayoutParams winParams = getWindow().getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(winParams);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		if (!EulaManager.isEulaAccepted(this)) {
			EulaManager.showEula(false, this);
		}
		setContentView(R.layout.layout_scoreboard);
		getActionBar().hide();
		setupViews();
	}

	@Override
	protected void onPause() {
		saveClicks();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (APSC.soundEnabled) {
			speakerButton.setBackgroundResource(R.drawable.selectable_icon_sb_speaker);
			speakerButton.invalidate();
		}
		else {
			speakerButton.setBackgroundResource(R.drawable.selectable_icon_sb_speakeroff);
			speakerButton.invalidate();
		}
		
		updateStats();
	}
}
