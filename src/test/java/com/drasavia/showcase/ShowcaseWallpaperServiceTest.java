/*
 * Exercises ShowcaseWallpaperService and its LiveWallpaperEngine under Robolectric against the
 * static APSC wish list. With nothing saved, the engine draws its default background. A long title
 * is cut and spread over several drawText calls, and a lone saved entry ends up featured. The wish
 * list, the featured entries and the reload flag are static, so tearDown resets them after every
 * test.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
		ShowcaseWallpaperService.reloadImage = true;
		APSC.featuredEntries.clear();
		APSC.currentFeaturedKey = null;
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

	@Test
	public void aFrameForALongTreasureTitleDrawsEachOfItsLines() {
		StringBuilder title = new StringBuilder();
		// Thirteen copies of the 12-character phrase make 156 characters; the first 120 are
		// exactly ten copies and end in a space.
		while (title.length() < 150) {
			title.append("golden hoop ");
		}
		for (int i = 0; i < 3; i++) {
			HashMap<String, String> entry = new HashMap<String, String>();
			entry.put("adt", title.toString().trim());
			APSC.wishList.put("al_box_m_item" + i, entry);
		}
		ShowcaseWallpaperService service = Robolectric.setupService(ShowcaseWallpaperService.class);
		final List<String> drawn = new ArrayList<String>();
		final Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		};
		// the surface a device gives the engine, handing out the canvas above
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) ->
						method.getName().equals("lockCanvas") ? canvas : null);
		LiveWallpaperEngine engine = new LiveWallpaperEngine(service) {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// A surface change alone makes the engine draw a frame onto the recording canvas.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);

		// The title cut at 120 characters plus "..." comes out as three drawText lines that rejoin
		// with single spaces, so one title's text is drawn, not all three entries'.
		assertEquals(title.substring(0, 120) + "...", String.join(" ", drawn));
		assertEquals(3, drawn.size());
	}

	@Test
	public void aSingleSavedTreasureIsFeatured() {
		APSC.wishList.put("al_box_m_item0", new HashMap<String, String>());
		Robolectric.setupService(ShowcaseWallpaperService.class);
		assertTrue(APSC.featuredEntries.containsKey("al_box_m_item0"));
	}
}
