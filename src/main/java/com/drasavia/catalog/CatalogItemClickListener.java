/*
 * Handles a tap on a catalog row. It stores the subcatalog at that position in the shared
 * APSC.appTag and asks the ACM owner to select it. The position indexes the static ACM.subcatalogs
 * list.
 */
package com.drasavia.catalog;

import android.view.View;
import android.widget.AdapterView;

import com.drasavia.showcase.APSC;

class CatalogItemClickListener implements AdapterView.OnItemClickListener {

	final ACM owner;

	CatalogItemClickListener(ACM c) {
		owner = c;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		APSC.appTag = (String) ACM.subcatalogs.get(position);
		owner.selectCatalog(APSC.appTag);
	}
}
