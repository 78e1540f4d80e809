/*
 * Holds one list row's views and the key it currently shows, so ShowcaseAdapter can skip rebinding
 * an unchanged row.
 */
package com.drasavia.showcase;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class ViewHolder{
    TextView text;
    ImageView icon;
    RatingBar ratingBar;
    String key;
	final ASC owner;
	ViewHolder(ASC showcaseActivity) {
		owner = showcaseActivity;
	}
}
