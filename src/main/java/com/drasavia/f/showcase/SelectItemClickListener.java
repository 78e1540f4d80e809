/*
 * Records a tapped catalog thumbnail in AAI.selectedPaths, colors its cell and shows the running
 * total in the action bar title.
 */
package com.drasavia.f.showcase;

import android.view.View;
import android.widget.AdapterView;

import com.drasavia.earring.R;

import java.io.File;

/**
 * Default listener for image thumbnails.
 * 
 */
class SelectItemClickListener implements AdapterView.OnItemClickListener {
	final AAI activity;

	SelectItemClickListener(AAI addItemsActivity) {
		super();
		this.activity = addItemsActivity;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Each tap appends, so tapping the same thumbnail twice stores its path twice and the
		// title count goes up by two.
		String itemPath = ( (File) AAI.catalogItems.get(position)).getAbsolutePath();
		AAI.selectedPaths.add(itemPath);
		// Only the background color changes here; the cell's Checkable state is not touched.
		view.setBackgroundColor(this.activity.getResources().getColor(R.color.blue_color_1));
		this.activity.getActionBar().setTitle(
				"Selected " + AAI.selectedPaths.size() + " items");
	}
}
