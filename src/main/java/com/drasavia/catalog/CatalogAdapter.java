/*
 * List adapter that shows each catalog hashtag as a row with an icon, a title and a promo banner,
 * all fetched from the ACM owner. Rows are recycled, and their CatalogViewHolder is kept in the
 * view tag. The holder remembers the hashtag it last showed, so a row is rebound only when its
 * item changes. While the owner reports loading, every row shows a blank placeholder.
 */
package com.drasavia.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasavia.earring.R;
import com.drasavia.view.VR;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends BaseAdapter{
	final ACM owner;

	public CatalogAdapter(ACM c, Context context, List items) {
		owner = c;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
	}

	private Context context;
	private LayoutInflater inflater;
	private List items = new ArrayList<String>();

	@Override
	public final int getCount() {
		return items.size();
	}
	@Override
	public final Object getItem(int i) {
		// Returns the position itself, not the hashtag, so callers must index the backing list
		// themselves.
		return i;
	}
	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.catalog_item, null);
			viewHolder = new CatalogViewHolder(this);
			viewHolder.iconView = (VR) convertView
					.findViewById(R.id.icon_catalog);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.text_catalog);
			viewHolder.bannerView = (ImageView) convertView
					.findViewById(R.id.icon_catalog_banner);
			// A null bound item forces the first bind below, because no hashtag equals null.
			viewHolder.boundItem = null;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CatalogViewHolder) convertView.getTag();
		}

		if (!owner.loading) {
			String hashtag = (String) items.get(position);
			// Skips the title, image and banner lookups when the row already shows this hashtag,
			// for example when the same row is redrawn.
			if (!hashtag.equals(viewHolder.boundItem)) {
				String title = owner.getCatalogTitle(hashtag);
				viewHolder.titleView.setText(title);
				viewHolder.iconView.setImageDrawable(owner.loadCatalogImage(hashtag));
				viewHolder.bannerView.setImageBitmap(owner.getPromoBanner(hashtag));
				viewHolder.boundItem = hashtag;
			}
		} else {
			viewHolder.iconView.setImageBitmap(null);
			viewHolder.bannerView.setImageBitmap(null);
			viewHolder.titleView.setText(R.string.loading);
			// Clearing the bound item makes the next pass after loading rebind this row, even for
			// the same hashtag.
			viewHolder.boundItem = null;
		}
		return convertView;
	}
}
