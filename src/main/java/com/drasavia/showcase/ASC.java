/*
 * Shows a grid of style keys taken from the shared APSC collections: either the active catalog, or
 * the wishlist followed by the tried set, depending on the mode passed in the launching intent.
 * onCreate binds the grid to a ShowcaseAdapter with click and scroll listeners, reads the mode,
 * sets up a cached image loader and then fills the list. onResume refills the list, and onPause
 * and onDestroy pause, flush and close the loader. The item list, grid, adapter and mode are
 * static, and populateCatalog needs onCreate to have set the grid and adapter first.
 */
package com.drasavia.showcase;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.drasavia.catalog.ACM;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.earring.R;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ASC extends FragmentActivity {
	protected Button addButton;
	/**
	 * Backing list of style keys, cleared and rebuilt by populateCatalog; static, so every ASC
	 * instance shares one list.
	 */
	static List<String> showcaseItems = new ArrayList<String>();
	/**
	 * Mode read from the intent in onCreate; it stays null until then, and getAdType and onResume
	 * read it.
	 */
	protected static String showcaseType = null, showcaseLabel;
	protected static int pendingCount = 0;
	ActionController contentLoader;
	protected static GridView showcaseGrid;
	protected static ShowcaseAdapter showcaseAdapter;
	static Bitmap placeholderBitmap = null;
	boolean loading = false;
	public String[] taglines = {"Personalized shopping experience.","Great app for great people.","Fun shopping for everyone." };

	/**
	 * Rebuilds showcaseItems for the given mode, then tells the adapter and grid to redraw; an
	 * unrecognised mode only logs, leaving the list and grid as they were, and a null mode throws
	 * on equals.
	 */
	public void populateCatalog(String catalogType) {
		if (catalogType.equals(Constants.SHOWCASE_TYPE_CATALOG)) {
			showcaseItems.clear();
			showcaseItems.addAll(APSC.activeItems.keySet());
			showcaseAdapter.notifyDataSetChanged();
			// Each refill scrolls back to the first cell, and invalidateViews makes the visible
			// cells rebind to the new list.
			showcaseGrid.setSelection(0);
			showcaseGrid.invalidateViews();
		} else if (catalogType.equals(Constants.SHOWCASE_TYPE_WISHLIST)) {
			showcaseItems.clear();
			showcaseItems.addAll(APSC.wishList.keySet());
			// List addAll does not deduplicate, so a key in both the wishlist and the tried set
			// appears twice.
			showcaseItems.addAll(APSC.triedSet);
			showcaseAdapter.notifyDataSetChanged();
			showcaseGrid.setSelection(0);
			showcaseGrid.invalidateViews();
		} else
			Logger.logErrorMessage("Brightline", "Error, undefined catalog type.");
	}

	/**
	 * Resolves a display type for a key and never returns null or empty: keys containing "ttl_"
	 * are parsed directly; otherwise the wishlist "adt" (wishlist mode only), then the
	 * active-items "adt", then the showcase tag value are tried in turn, ending in "unknown".
	 * Example: in catalog mode, a key absent from activeItems with no tag value yields "unknown".
	 */
	public String getAdType(String styleKey) {
		String adType = null;
		if (styleKey.contains("ttl_")) {
			adType = PathUtils.parseTtl(styleKey);
			if (TextUtils.isEmpty(adType))
				adType = "unknown";
		} else {
			if (showcaseType.equals(Constants.SHOWCASE_TYPE_WISHLIST)
					&& APSC.wishList.containsKey(styleKey))
				adType = APSC.wishList.get(styleKey).get("adt");
			if (TextUtils.isEmpty(adType)
					&& APSC.activeItems.containsKey(styleKey))
				adType = APSC.activeItems.get(styleKey).get("adt");
			if (TextUtils.isEmpty(adType))
				adType = PathUtils.getShowcaseTagValue(styleKey);
			if (TextUtils.isEmpty(adType))
				adType = "unknown";
		}
		return adType;
	};
	public int getItemIndex(String adInfo){ return 0; };

	/**
	 * Sends the intro text joined with the app link as plain EXTRA_TEXT through a chooser; the
	 * clear-when-task-reset flag drops the chosen sharing activity from this task when the task is
	 * reset.
	 */
	public void shareApp() {
		String shareMsg = APSC.shareAppIntro + PathUtils.appLink;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain"); // plain text
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg);
		startActivity(Intent.createChooser(intent, "Share this app?"));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		setContentView(R.layout.showcase_layout);
		// Decoded on every onCreate and stored in the static field, replacing any earlier bitmap.
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_wait);
		// Grid View
		showcaseGrid = ((GridView) findViewById(R.id.showcase_grid));
		showcaseAdapter = new ShowcaseAdapter(this, this);
		showcaseGrid.setAdapter(showcaseAdapter);
		showcaseGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		showcaseGrid.setOnItemClickListener(new ItemSelectListener(this));
		showcaseGrid.setOnScrollListener(new ScrollStateListener(this));
		// A missing or empty mode finishes the activity before addButton and contentLoader are
		// set, which is the case the null check in onDestroy covers.
		showcaseType = getIntent().getStringExtra(Constants.EXTRA_MODE);
		if (TextUtils.isEmpty(showcaseType)) {
			Logger.logErrorMessage("Brightline", "Could not find showcase type");
			finish();
			return;
		}
		addButton = ((Button) findViewById(R.id.btn_add));
		addButton.setOnClickListener(new NoOpClickListener(this));
		CatalogImageLoader imageLoader = new CatalogImageLoader(this,
				"showcaseimage");
		imageLoader.setMemCacheSizePercent(.25f);
		// The loader is sized with APSC.previewWidthPx and gets its image cache through the
		// fragment manager.
		contentLoader = new ActionController(this, APSC.previewWidthPx);
		contentLoader.addImageCache(getSupportFragmentManager(), imageLoader);
		contentLoader.setFadeIn(false);
		// Runs last, once the adapter, listeners and loader all exist.
		populateCatalog(showcaseType);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.showcase_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentLoader != null)
			contentLoader.closeCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; anything else defers to the superclass.
		boolean rv = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, ACM.class);
			// Returns to ACM, clearing activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_shareapp:
			APSC.sharedApp++;
			shareApp();
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending loader work and flushes the cache while the screen is hidden; onResume
		// undoes the exit-early flag.
		contentLoader.setPauseWork(false);
		contentLoader.setExitTasksEarly(true);
		contentLoader.flushCache();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		contentLoader.setExitTasksEarly(false);
		// populateCatalog also notifies the adapter, so the list is rebuilt from the current APSC
		// collections on every resume.
		showcaseAdapter.notifyDataSetChanged();
		populateCatalog(showcaseType);
	}
}
