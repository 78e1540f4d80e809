package com.drasavia.showcase;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasavia.earring.R;

import java.util.HashSet;

public class BrandChecker {
	private static String lastBrand = null;
	private static String lastName = null;
	private static boolean fetched = false;
	public static boolean isBrandInBox(Context context, String brand) {
		
		// brand must be non-null; matching ignores case only if stored entries are lower case.
		String bran = brand.toLowerCase();
		
		SharedPreferences preferences = context.getSharedPreferences(
						context.getResources().getString(R.string.showcasepreferences),
						Context.MODE_PRIVATE);
  	  	// Overwrites the shared APSC.defaultSet with a copy of the stored set as a side effect; its
  	  	// old value is the fallback when nothing is stored.
  	  	APSC.defaultSet = new HashSet<String>(preferences
		.getStringSet("brand", APSC.defaultSet));
  	  	
  	  	if ((APSC.defaultSet != null) && APSC.defaultSet.contains(bran)) {
  	  		return true;
  	  	}
		
		return false;
	}
}
