package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;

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
		APSC.isLocalMode = true;
		newCatalog.setChecked(false);
		assertFalse(APSC.isLocalMode);
	}
}
