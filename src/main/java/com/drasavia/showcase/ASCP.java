/*
 * Preference screen stored in a private, named SharedPreferences file whose name comes from a
 * string resource. Between onResume and onPause it is registered as the change listener and
 * mirrors three boolean keys into APSC flags, each defaulting to true. The "HashTags" string set
 * is read into APSC.defaultTags on resume and written back with commit on pause, so APSC edits
 * made while the screen is open are saved when it pauses.
 */
package com.drasavia.showcase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.drasavia.catalog.ACM;
import com.drasavia.earring.R;

import java.util.HashSet;

public class ASCP extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The name set here is the file that the preference screen, onPause, onResume and
		// onSharedPreferenceChanged all use.
		getPreferenceManager().setSharedPreferencesName(
				getResources().getString(R.string.showcasepreferences));
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.preferences);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, ACM.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			rv = true;
			break;
		default:
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		SharedPreferences pref = getSharedPreferences(
				getResources().getString(R.string.showcasepreferences),
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// APSC.defaultTags is written back as-is; commit writes synchronously before the activity
		// pauses.
		editor.putStringSet("HashTags", APSC.defaultTags);
		editor.commit();
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		SharedPreferences pref = getSharedPreferences(getResources()
				.getString(R.string.showcasepreferences), MODE_PRIVATE);
		// The set returned by getStringSet must not be modified, so it is copied; a missing key
		// gives an empty set.
		APSC.defaultTags = new HashSet(pref.getStringSet("HashTags", new HashSet<String>()));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each key updates one flag, read back from the named file: newcatalog sets isLocalMode,
		// mywishlist sets isCacheEnabled and mytreasurebox sets isNetworkOn.
		if (key.equals("followshowcase_newcatalog")) {
			SharedPreferences pref = getSharedPreferences(
					getResources().getString(R.string.showcasepreferences),
					MODE_PRIVATE);
			APSC.isLocalMode = pref.getBoolean("followshowcase_newcatalog",
					true);
		}
		if (key.equals("followshowcase_mywishlist")) {
			SharedPreferences pref = getSharedPreferences(
					getResources().getString(R.string.showcasepreferences),
					MODE_PRIVATE);
			APSC.isCacheEnabled = pref.getBoolean(
					"followshowcase_mywishlist", true);
		}
		if (key.equals("followshowcase_mytreasurebox")) {
			SharedPreferences pref = getSharedPreferences(
					getResources().getString(R.string.showcasepreferences),
					MODE_PRIVATE);
			APSC.isNetworkOn = pref.getBoolean(
					"followshowcase_mytreasurebox", true);
		}
	}
}
