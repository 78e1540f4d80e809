package com.drasavia.showcase;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemClickListener {
	final ShowcaseActivity owner;
	
	public ItemSelectListener(final ShowcaseActivity host){
		this.owner = host;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes showcaseItems directly, and the item must be a String.
		ShowcaseActivity.showcaseLabel = (String) ShowcaseActivity.showcaseItems.get(position);
	}
	
}
