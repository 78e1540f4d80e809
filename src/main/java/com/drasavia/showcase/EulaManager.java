package com.drasavia.showcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drasavia.earring.R;

/**
 * Acceptance is the "accepted_eula" boolean in default shared preferences, read by isEulaAccepted
 * and written by StoreEulaTask.
 */
public class EulaManager {

	/**
	 * Shows the EULA dialog: a cancelable one with an OK button, or one with
	 * accept and decline buttons.
	 *
	 * @param activity The Activity to finish if the user declines the EULA.
	 */
	public static void showEula(boolean withButtons, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle(R.string.eula_title)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(R.string.eula_text)
		.setCancelable(withButtons);
		// Only the single-OK variant is cancelable; the accept/decline variant forces a choice.
		if (withButtons) {
			builder.setPositiveButton(android.R.string.ok, new EulaOkClickListener());
	    }
		else {
			builder.setPositiveButton(R.string.accept, new EulaAcceptClickListener(activity))
			.setNegativeButton(R.string.decline, new EulaDeclineClickListener(activity));
		}
		builder.show();
	}


	public static boolean isEulaAccepted(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as false, i.e. not accepted.
		return preferences.getBoolean("accepted_eula", false);
	}

	/**
	 * Marks the App EULA as agreed.
	 */
	static void acceptEula(Context context) {
		// The write runs in the background, so isEulaAccepted may still return false right after
		// this call.
		new StoreEulaTask(context).execute();
	}




}
