/*
 * Copies the star rating and review text from the item activity into its review fields, then
 * thanks the user unless both are empty.
 */
package com.drasavia.showcase;

import android.text.TextUtils;
import android.view.View;

// Submit review click
class ReviewClickListener implements View.OnClickListener {

	final ASCI owner;
	ReviewClickListener(ASCI showcaseItemActivity) {
		owner = showcaseItemActivity;
	}

	@Override
	public void onClick(View v) {
		// The cast truncates, so a rating of 2.5 is stored as 2.
		owner.reviewStars = (int)owner.itemRating.getRating();
		owner.reviewText = owner.reviewInput.getText().toString();
		if (owner.reviewStars == 0 && TextUtils.isEmpty(owner.reviewText)) {
			// No review added
		} else {
			// Show confirmation
			owner.showAlert("Your review has been added for this item.", "Thank you.");
		}

	}
	
	
}
