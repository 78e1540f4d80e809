/*
 * Covers the ASCP settings screen: building it loads the saved hashtag set into APSC.defaultTags,
 * its followshowcase_newcatalog checkbox starts checked, and unchecking it clears
 * APSC.isLocalMode. The second test reads the wallpaper service's meta-data through the platform
 * WallpaperInfo and expects it to name ASCP as the settings activity, exported and opening without
 * finishing. tearDown resets the two statics.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.service.wallpaper.WallpaperService;

import com.drasavia.earring.R;

import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ASCPTest {

	@After
	public void tearDown() {
		APSC.defaultTags = new HashSet<String>();
		APSC.isLocalMode = false;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void showsTheFollowPreferencesAndKeepsTheCatalogHashtags() {
		Context app = RuntimeEnvironment.getApplication();
		// Saved as ACM.saveHashtags does.
		app.getSharedPreferences(app.getString(R.string.showcasepreferences), Context.MODE_PRIVATE).edit()
				.putStringSet(app.getString(R.string.hashtaglist), Collections.singleton("#gala")).commit();
		ASCP settings = Robolectric.buildActivity(ASCP.class).setup().get();
		assertEquals(Collections.singleton("#gala"), APSC.defaultTags);

		CheckBoxPreference newCatalog = (CheckBoxPreference) settings.findPreference("followshowcase_newcatalog");
		assertTrue(newCatalog.isChecked());
		// isLocalMode is forced true first, so the assertion shows that unchecking the box is what
		// cleared it.
		APSC.isLocalMode = true;
		newCatalog.setChecked(false);
		assertFalse(APSC.isLocalMode);
	}

	@Test
	public void theWallpaperPickerFindsAndOpensTheSettingsFromTheServiceMetaData() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Takes the first service answering WallpaperService.SERVICE_INTERFACE; get(0) throws if
		// none is declared, and the WallpaperInfo constructor throws if the meta-data is missing
		// or cannot be parsed.
		ResolveInfo service = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE),
				PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(app, service);
		assertEquals(ASCP.class.getName(), info.getSettingsActivity());

		ComponentName settings = new ComponentName(info.getPackageName(), info.getSettingsActivity());
		// The settings activity is opened from outside the app's own code by component name, so
		// the test requires it to be exported.
		assertTrue(pm.getActivityInfo(settings, 0).exported);
		ASCP screen = Robolectric.buildActivity(ASCP.class, new Intent().setComponent(settings)).setup().get();
		assertFalse(screen.isFinishing());
	}
}
