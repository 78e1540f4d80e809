/*
 * Per-row cache of a catalog row's child views plus the hashtag the row currently shows. It is
 * stored in the row view's tag.
 */
package com.drasavia.catalog;

import android.widget.ImageView;
import android.widget.TextView;

class CatalogViewHolder {
	ImageView iconView;
	TextView titleView;
	ImageView bannerView;
	String boundItem;
	final CatalogAdapter adapter;
	CatalogViewHolder(CatalogAdapter c) {
		adapter =c;
	}
}
