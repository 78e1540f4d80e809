/*
 * Checks ImageSaver.saveBitmap with a bitmap that is already thumbnailHeight tall. The file must
 * land in APSC.markerImageDir under the given name, its absolute path must come back, and the
 * caller's bitmap must stay unrecycled.
 */
package com.drasavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.drasavia.showcase.APSC;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

	@Test
	public void keepsTheCallersBitmapWhenItIsAlreadyThumbnailSized() {
		Bitmap b = Bitmap.createBitmap(new int[100 * APSC.thumbnailHeight], 100, APSC.thumbnailHeight, Bitmap.Config.ARGB_8888);
		String path = ImageSaver.saveBitmap(b, "thumb.png");
		assertEquals(new File(APSC.markerImageDir, "thumb.png").getAbsolutePath(), path);
		assertTrue(new File(path).isFile());
		assertFalse(b.isRecycled());
	}
}
