/*
 * Handles a grid tap by storing the path at that position in the static ContestActivity.photoPath
 * and then asking the activity to show its detail.
 */
package com.drasavia.showcase;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final ContestActivity owner;

	ItemClickListener(ContestActivity activity) {
		owner = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ContestActivity.photoPath = ContestActivity.gridItems.get(position);
		owner.showDetail();

	}

}
