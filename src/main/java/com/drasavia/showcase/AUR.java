/*
 * Displays a web page in a WebView, loaded from the getquotelink string resource, with JavaScript
 * and file access enabled and with QuotePageClient and WebChromeHandler attached. onCreate shows a
 * cancelable loading dialog and a title-bar spinner, finds the WebView and then calls
 * setupWebView. onActivityResult passes a picked file Uri, or null, to the stored file-chooser
 * callback for request code 1. The menu leads home to ACM or to AFLS.
 */
package com.drasavia.showcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;
import com.drasavia.f.showcase.AFLS;

public class AUR extends FragmentActivity {
	private WebView quoteWebView;
	ProgressDialog loadingDialog;
	private Context appContext = null;
	/**
	 * Static URL set in onCreate before setupWebView reads it.
	 */
	private static String quoteUrl = null;
	private ValueCallback fileChooserCallback;

	/**
	 * Needs quoteWebView and quoteUrl set first; attaches both clients, each given this activity,
	 * and starts loading.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setupWebView() {
		WebChromeHandler chromeClient = new WebChromeHandler(this);
		quoteWebView.setWebViewClient(new QuotePageClient(this));
		WebSettings ws = quoteWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		quoteWebView.setWebChromeClient(chromeClient);
		quoteWebView.loadUrl(quoteUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Other request codes, or no pending callback, are ignored.
		if (requestCode != 1 || fileChooserCallback == null)
			return;
		Uri result = null;
		// A cancelled pick or missing intent delivers null; the callback is cleared afterwards, so
		// each callback receives at most one value.
		if (intent != null && resultCode == Activity.RESULT_OK) {
			result = intent.getData();
		}
		fileChooserCallback.onReceiveValue(result);
		fileChooserCallback = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.orderquote_layout);
		getActionBar().setHomeButtonEnabled(true);
		setProgressBarIndeterminateVisibility(true);
		appContext = getApplicationContext();
		quoteUrl = getResources().getString(R.string.getquotelink);
		// The dialog can be cancelled by the user, so loading continues behind it.
		loadingDialog = new ProgressDialog(AUR.this);
		loadingDialog.setMessage(getResources().getString(
				R.string.loadingwebsite));
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		setProgressBarIndeterminateVisibility(true);
		quoteWebView = (WebView) findViewById(R.id.orderquotewebview);
		setupWebView();
		quoteWebView.loadUrl(quoteUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_aur, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, ACM.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_back:
			// Opens AFLS with new-task and clear-top flags, clearing activities above an existing
			// AFLS.
			Intent backintent = new Intent(this, AFLS.class);
			backintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(backintent);
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shows the message as a long toast on this activity.
	 */
	public void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
