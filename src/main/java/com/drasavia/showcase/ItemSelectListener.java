/*
 * Handles a tap in a list by storing the tapped label in ASC.showcaseLabel and APSC.currentStyle,
 * refilling APSC.styleCache from the matching entry and starting ASCI from the owning ASC.
 */
package com.drasavia.showcase;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.drasavia.util.Constants;

import java.util.HashMap;

class ItemSelectListener implements AdapterView.OnItemClickListener {
	final ASC owner;
	
	public ItemSelectListener(final ASC host){
		this.owner = host;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes showcaseItems directly.
		ASC.showcaseLabel = ASC.showcaseItems.get(position);
		// Opens the item detail with the tapped entry, the wishlist entry first on the wishlist screen.
		APSC.currentStyle = ASC.showcaseLabel;
		// Clearing first means that when neither map has the label, ASCI starts with an empty
		// styleCache and no "fm" extra.
		APSC.styleCache.clear();
		HashMap<String, String> entry = APSC.wishList.get(ASC.showcaseLabel);
		if (entry == null || !Constants.SHOWCASE_TYPE_WISHLIST.equals(ASC.showcaseType))
			entry = APSC.activeItems.get(ASC.showcaseLabel);
		Intent intent = new Intent(owner, ASCI.class);
		if (entry != null) {
			APSC.styleCache.putAll(entry);
			if (entry.get("fm") != null)
				intent.putExtra("fm", entry.get("fm"));
		}
		owner.startActivity(intent);
	}
	
}
