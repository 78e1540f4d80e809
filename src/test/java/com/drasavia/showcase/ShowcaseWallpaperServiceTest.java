package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import java.util.HashMap;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseWallpaperServiceTest {

	@After
	public void tearDown() {
		APSC.wishList = new TreeMap<String, HashMap<String, String>>();
		ShowcaseWallpaperService.enabled = true;
	}

	@Test
	public void engineDrawsTheDefaultBackgroundWhenNoTreasureIsSaved() {
		// no wishlist file saved yet: the empty map stays in place
		ShowcaseWallpaperService service = Robolectric.setupService(ShowcaseWallpaperService.class);
		assertNotNull(APSC.wishList);

		WallpaperService.Engine engine = service.onCreateEngine();
		assertTrue(engine instanceof LiveWallpaperEngine);
		((LiveWallpaperEngine) engine).drawFrame();
		assertEquals("foundd", ((LiveWallpaperEngine) engine).drawState);
		assertNotNull(service.currentDrawable);
	}
}
