/*
 * Backs a list with one row per key in ASC.showcaseItems, returning the position as both item and
 * id. getView inflates a row only when none is recycled and re-fills it only when the key it shows
 * changes. While owner.loading is true, rows show a placeholder and forget their key, so the first
 * call after loading ends fills every row.
 */
package com.drasavia.showcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drasavia.earring.R;
import com.drasavia.view.VR;

/**
 * Feeds the showcase list from the static ASC.showcaseItems keys; each row keeps its
 * views in a ViewHolder stored as the view's tag.
 */
public class ShowcaseAdapter extends BaseAdapter {
	final ASC owner;
	public ShowcaseAdapter(ASC showcaseActivity, Context context) {
		super();
		owner = showcaseActivity;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	private Context context;
	 private LayoutInflater inflater;

	@Override
	public int getCount() {
		return ASC.showcaseItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.showcase_item, null);

            holder = new ViewHolder(owner);
            holder.icon = (VR) convertView.findViewById(R.id.icon_showcase);
            holder.text = (TextView) convertView.findViewById(R.id.text_showcase);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_showcasereview);
            // Stars in the list are display-only.
            holder.ratingBar.setClickable(false);
            // A null key forces the first bind to fill the row.
            holder.key = null;
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// While the items are loading, rows show a placeholder
		if (!owner.loading) {
			String key = ASC.showcaseItems.get(position);
			// Skips rebinding a recycled row that already shows this key, so scrolling back to it
			// loads no text or image again.
			if (!key.equals(holder.key)) {
				holder.text.setText(owner.getAdType(key));
				owner.getItemIndex(key);
				owner.contentLoader.loadImage(key, holder.icon);
				holder.key = key;
			}
		} 
		else {
			holder.icon.setImageBitmap(ASC.placeholderBitmap);
			holder.text.setText("Loading...");
			// Forgetting the key makes this row refill once loading ends.
			holder.key = null;
		}
		return convertView;
	}

}
