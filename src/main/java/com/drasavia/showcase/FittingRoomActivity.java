/*
 * Shows the saved try-on photos in APSC.likedSet as a gallery strip with a large preview, and lets
 * the user share or delete the selected photo. onCreate builds the views through initViews.
 * onResume refills an empty liked set from shared preferences, and then reloadImages filters that
 * set into imagePaths, the list behind GalleryAdapter. Selecting a gallery item decodes that file
 * into the ImageSwitcher and remembers it in selectedImagePath, which sharing and deleting then
 * use. Deleting and onPause write APSC.likedSet back under Constants.likedPhotosKey. Most fields
 * are static, so every instance of this activity shares them.
 */
package com.drasavia.showcase;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.drasavia.catalog.ACM;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.earring.R;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;
import com.drasavia.view.VR;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FittingRoomActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener,
ViewSwitcher.ViewFactory {


	protected static Resources resources;
	protected static GalleryAdapter galleryAdapter;
	protected static Gallery gallery;
	/**
	 * Decode settings shared by every call to decodeImage. That method changes them, so a raised
	 * inSampleSize stays in effect for all later decodes.
	 */
	public static BitmapFactory.Options decodeOptions = null;
	ActionController photoLoader;
	/**
	 * Path of the photo in the preview, or null when there is none. Because it is static, the
	 * value outlives a single activity instance.
	 */
	protected static String selectedImagePath = null;

	/**
	 * The same list object is handed to GalleryAdapter, so it is always cleared and refilled in
	 * place, never replaced.
	 */
	private static List imagePaths = new ArrayList();
	private  ImageSwitcher imageSwitcher = null;
	
	protected static int pendingIndex = 0;


	/**
	 * Must run after setContentView, because it looks up the switcher and the gallery in that
	 * layout. It first fills imagePaths with the whole liked set, and reloadImages refilters the
	 * list on resume.
	 */
	private void initViews() {

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		resources = this.getResources();

		imagePaths.addAll(APSC.likedSet);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		imageSwitcher.setFactory(this);

		gallery = (Gallery) findViewById(R.id.gallery); 
		galleryAdapter = new GalleryAdapter(this, this, imagePaths);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);

		// The loader gets 0.45 as its memory cache size fraction and is attached to photoLoader
		// through the support fragment manager. Fading in is turned off for this screen.
		CatalogImageLoader imageLoader = new CatalogImageLoader(this, "fittingroomimage");
		imageLoader.setMemCacheSizePercent(0.45f);
		photoLoader = new ActionController(this, APSC.fittingItemWidth, APSC.fittingItemHeight);
		photoLoader.addImageCache(getSupportFragmentManager(), imageLoader);
		photoLoader.setFadeIn(false);
	}

	public void showAlert(int titleResId, int messageResId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(titleResId);
		alert.setMessage(messageResId);
		alert.setPositiveButton("OK", new DismissDialogClickListener(this)).show();
	}

	public void showToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();

	}

	/**
	 * Returns null when the path is empty or the file is missing or unreadable; only the missing
	 * or unreadable case is logged. If decoding throws or runs out of memory, inSampleSize is
	 * doubled and the file is decoded once more. For example, 0 or 1 becomes 2 and 2 becomes 4. An
	 * error on the second decode is not caught here.
	 */
	public BitmapDrawable decodeImage(String path) { 
		BitmapDrawable rv = null;

		if (!TextUtils.isEmpty(path)) {
			File catalogImage = new File(path);
			if (catalogImage != null && catalogImage.exists() && catalogImage.canRead()) {
				// Sets the output dimensions left by an earlier decode back to -1 before the
				// options are used again.
				if (decodeOptions != null && decodeOptions.outHeight > 0 && decodeOptions.outWidth > 0) {
					decodeOptions.outHeight = -1;
					decodeOptions.outWidth = -1;
				}

				decodeOptions.inMutable = true;
				try {
					rv = new BitmapDrawable(resources, 
							BitmapFactory.decodeFile(catalogImage.getAbsolutePath(), 
									decodeOptions));

				} catch (Exception | OutOfMemoryError e) { 
					decodeOptions.inSampleSize = Math.max(decodeOptions.inSampleSize, 1) * 2;
					rv = new BitmapDrawable(resources, 
							BitmapFactory.decodeFile(catalogImage.getAbsolutePath(), 
									decodeOptions));
				}
			}
			else {
				Logger.logErrorMessage("DrasaVia", "Could not find the catalog image file.");
			}
		}
		return rv;
	}



	/**
	 * With an empty liked set it shows a toast and calls finish, and the list is then cleared. A
	 * style label other than empty, Constants.FROM_CATALOGS or "default" keeps only paths that
	 * contain it as a substring. For example, label ring keeps /a/ring_1.jpg and drops
	 * /a/hoop_2.jpg. The adapter is notified afterwards because it holds this same list.
	 */
	public void reloadImages() {

		if (APSC.likedSet.size() < 1) {
			showToast("No saved try-on photos.");
			this.finish();
		}
	
		imagePaths.clear();

		if (APSC.likedSet.size() >0) {
			
			if (!TextUtils.isEmpty(APSC.styleLabel) && 
					!APSC.styleLabel.equals(Constants.FROM_CATALOGS) &&
					!APSC.styleLabel.equals("default")) {

				for (String path : APSC.likedSet) {
					if (path.contains(APSC.styleLabel)) {
						imagePaths.add(path);
					}
				}
			}
			else {
				imagePaths.addAll(APSC.likedSet);
			}
		}

		galleryAdapter.notifyDataSetChanged();
		gallery.invalidate();
	}

	/**
	 * When no path is remembered, falls back to the gallery's selected position, and returns if
	 * that is below zero. The path leaves the liked set and its file is deleted. The list is then
	 * rebuilt and the preview moves to the first remaining photo. The smaller set is committed to
	 * preferences at once, without waiting for onPause.
	 */
	public void deleteSelected() {
		if (TextUtils.isEmpty(selectedImagePath)) {
			if (gallery.getSelectedItemPosition() < 0)
				return;
			selectedImagePath = (String) imagePaths.get(gallery.getSelectedItemPosition());
		}

		if (APSC.likedSet.contains(selectedImagePath)) {
			APSC.likedSet.remove(selectedImagePath);
		}

		File image = new File(selectedImagePath);
		if (image.exists()) {
			image.delete();
		}

		// reload the images so that the gallery data is in sync.
		reloadImages();
		
		selectedImagePath = imagePaths.isEmpty() ? null : (String) imagePaths.get(0);
		if (!imagePaths.isEmpty()) {
			imageSwitcher.setImageDrawable(decodeImage(selectedImagePath));
			imageSwitcher.invalidate();
		}
		
		SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(Constants.likedPhotosKey, APSC.likedSet);
		editor.commit();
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

	/**
	 * Runs only for a path that contains a slash. The file is attached as a stream only if it
	 * still exists; otherwise the chooser gets just the subject and the text.
	 */
	public void shareItem() {
		// share the image.
		if (!TextUtils.isEmpty(selectedImagePath) && selectedImagePath.contains("/")) {

			String shareText = Constants.poweredByText;
			Intent shareMessageIntent = new Intent(Intent.ACTION_SEND);
			shareMessageIntent.setType("image/*");
			shareMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareMessageIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing what I like with you.");
			shareMessageIntent.putExtra(Intent.EXTRA_TEXT, shareText);

			File file = new File(selectedImagePath);
			if (file.exists()) {
				shareMessageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}

			startActivity(Intent.createChooser(shareMessageIntent, "Share this item?"));
		}

	}

	@Override
	public View makeView() {
		ImageView v;
		v = new VR(this);
		v.setBackgroundColor(Color.BLACK);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
		      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final ActionBar bar = getActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setHomeButtonEnabled(true);
		setContentView(R.layout.fittingroom_layout);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fittingroom_menu, menu);	    
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		photoLoader.closeCache();
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		selectedImagePath = (String) imagePaths.get(position);
		imageSwitcher.setImageDrawable(decodeImage((String) imagePaths.get(position)));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		photoLoader.setExitTasksEarly(true);
		photoLoader.setPauseWork(true);
		photoLoader.flushCache();
		photoLoader.clearCache();
		this.finish();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:

			Intent intent = new Intent(this, ACM.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case R.id.menu_score:
			Intent scoreboardIntent = new Intent(this, ScoreboardActivity.class);
			scoreboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(scoreboardIntent);
			break;
			
		case R.id.menu_quote:
			if (!isNetworkAvailable()) {
				this.showAlert(R.string.nonetwork, R.string.turnonwifi);
				handled = false;
				break;
			}
			
			Intent quoteIntent = new Intent(this, AUR.class);
			quoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(quoteIntent);
			break;
	
		case R.id.menu_share:
			APSC.sharedOtherSocialMedia++;
			shareItem();
			break;

		case R.id.menu_delete:
			deleteSelected();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled; 
	}

	@Override
	public void onPause() {
		super.onPause();
		photoLoader.setExitTasksEarly(true);
		photoLoader.setPauseWork(true);
		
		SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		if (APSC.likedSet != null) {
			editor.putStringSet(Constants.likedPhotosKey, APSC.likedSet);
		}
		editor.commit();
		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		photoLoader.setExitTasksEarly(false);
		photoLoader.setPauseWork(false);
		
		SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.showcasepreferences), Activity.MODE_PRIVATE);
		
		if (APSC.likedSet.size() < 1) {
			// A copy: preferences write nothing for the very set they handed out.
			APSC.likedSet = new HashSet(preferences.getStringSet(Constants.likedPhotosKey, new HashSet()));
		}
		
		
		reloadImages();
	}
}
