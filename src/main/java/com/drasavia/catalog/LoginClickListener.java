/*
 * Handles the login dialog's confirm button by reading the email and promo fields and checking
 * them. On a bad entry it puts the error in the message view and shows the same text as a toast.
 * On success it registers the brand for the expected promo code and closes the dialog.
 */
package com.drasavia.catalog;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.drasavia.showcase.DateUtils;

class LoginClickListener implements DialogInterface.OnClickListener {

	final ACM owner;
	private final EditText emailField;
	private final EditText promoField;
	private final TextView messageView;
	private final String promoCode;

	LoginClickListener(ACM c, EditText f, EditText p, TextView m, String cd) {
		owner = c;
		emailField = f;
		promoField = p;
		messageView = m;
		promoCode = cd;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		Editable email = emailField.getEditableText();
		Editable promo = promoField.getEditableText();
		String e = email.toString();
		String p = promo.toString();
		// Both fields must be non-empty and the email must contain an @. For example, "user" with
		// any code gets the prompt to enter both.
		if (!TextUtils.isEmpty(e) && !TextUtils.isEmpty(p) && (e.contains("@"))) {
			// Login succeeds when DateUtils.isMismatch returns true for the expected and typed
			// codes, and a false result shows the wrong-code message. Only the success path calls
			// dismiss.
			if (!DateUtils.isMismatch(promoCode, p)) {
				messageView.setText("Wrong Promo Code");
				owner.showToast ("Wrong Promo Code");
			} else {
				owner.addBrand(promoCode);
				owner.showToast("Log in is successful. Select catalog.");
				dialog.dismiss();
			}
		} else {
			messageView.setText("Enter Email and Promo Code");
			owner.showToast("Enter Email and Promo Code");
		}
	}
}
