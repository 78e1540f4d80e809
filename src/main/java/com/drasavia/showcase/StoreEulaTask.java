/*
 * Writes accepted_eula=true to the default shared preferences on a background thread;
 * EulaManager.isEulaAccepted reads the same key.
 */
package com.drasavia.showcase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

/**
 * Stores in preferences that the user agreed to the EULA.
 */
class StoreEulaTask extends AsyncTask<Void, Void, Void> {

	private final Context context;

	StoreEulaTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(context);
		// commit blocks until the write is done, so it stays in doInBackground rather than on the
		// UI thread.
		preferences.edit().putBoolean("accepted_eula", true).commit();
		return null;
	}

}
