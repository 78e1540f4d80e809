/*
 * Builds a store list and a marker-thumbnail gallery from shared static state in APSC, then starts
 * the catalog search service for the store the user taps. onCreate walks APSC.styleMap once and
 * fills two parallel lists: stores holds each matching store's full map and rows holds its two
 * display strings, so one list position indexes both. Marker file names come from APSC.viewedSet,
 * which is reloaded from preferences when it is empty. The image cache opened in onCreate is
 * closed in onDestroy, so the two calls must stay paired.
 */
package com.drasavia.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.drasavia.catalog.ACM;
import com.drasavia.drawable.ActionController;
import com.drasavia.drawable.CatalogImageLoader;
import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;
import com.drasavia.showcase.CatalogSyncService;
import com.drasavia.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Store locator ("treasure map"): the stores StoreLoader read, all of them (APSC.lastUrl is
 * Constants.FROM_CATALOGS) or the one whose id is APSC.lastUrl, above the map-marker thumbnails
 * of the fitting room. Tapping a store searches the showcases of its name.
 */
public class AM extends android.support.v4.app.FragmentActivity implements
		AdapterView.OnItemClickListener {

	public ActionController markerLoader;
	/**
	 * Filled in the same loop and order as the adapter rows, so onItemClick can turn a list
	 * position straight back into that store's full map.
	 */
	private final List<HashMap<String, Object>> stores = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_locator);

		CatalogImageLoader imageLoader = new CatalogImageLoader(this, "markerimage");
		imageLoader.setMemCacheSizePercent(0.25f);
		markerLoader = new ActionController(this, APSC.thumbnailWidth, APSC.thumbnailHeight);
		markerLoader.addImageCache(getSupportFragmentManager(), imageLoader);

		// One flag drives both filters below: true keeps every store and every marker, false
		// narrows both to the id held in APSC.lastUrl.
		boolean allStores = Constants.FROM_CATALOGS.equals(APSC.lastUrl);
		List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (String id : APSC.styleMap.keySet()) {
			if (allStores || id.equals(APSC.lastUrl)) {
				HashMap<String, Object> store = APSC.styleMap.get(id);
				stores.add(store);
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("name", String.valueOf(store.get(APSC.storeNameKey)));
				row.put("detail", store.get(APSC.storeAddressKey) + " "
						+ store.get(APSC.storePromoKey));
				rows.add(row);
			}
		}

		ListView storeList = (ListView) findViewById(R.id.lv_stores);
		storeList.setEmptyView(findViewById(R.id.tv_store_empty));
		storeList.setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[] { "name", "detail" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		storeList.setOnItemClickListener(this);

		// marker thumbnails saved by the fitting room, named ..._<store id>.png when it had one
		if (APSC.viewedSet.size() < 1) {
			// Wrapped in a new HashSet, so later changes to APSC.viewedSet never touch the set
			// that the preferences returned.
			APSC.viewedSet = new HashSet<String>(getSharedPreferences(
					getResources().getString(R.string.showcasepreferences), MODE_PRIVATE)
					.getStringSet(APSC.fitTreasureMarkers, new HashSet<String>()));
		}
		List<String> markers = new ArrayList<String>();
		for (String marker : APSC.viewedSet) {
			// A marker is kept when its name contains an underscore followed by the store id
			// anywhere in the name; for example, id 7 keeps pin_7.png.
			if (allStores || marker.contains("_" + APSC.lastUrl)) {
				markers.add(marker);
			}
		}
		Gallery markerGallery = (Gallery) findViewById(R.id.gallery_markers);
		markerGallery.setAdapter(new PhotoGalleryAdapter(this, this, markers));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The label goes into the shared static before the service starts.
		APSC.selectedStoreLabel = (String) stores.get(position).get(APSC.storeNameKey);

		Intent intent = new Intent("com.drasavia.ACTION_SEARCH_CATALOG_HASHTAG", null,
				this, CatalogSyncService.class);
		// Passes the ACM status receiver along with the request, so the service's replies go to
		// the catalog home screen's receiver.
		intent.putExtra("com.drasavia.STATUS_RECEIVER", ACM.statusReceiver);
		startService(intent);

		// RESULT_OK and finish return control to the calling screen as soon as the search is
		// queued.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cache attached through addImageCache in onCreate.
		markerLoader.closeCache();
	}
}
