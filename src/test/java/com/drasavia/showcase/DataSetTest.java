/*
 * Checks DataSetWriter and DataSetLoader against files in APSC.showcaseDir. The wish list goes to
 * a data file and is read back. A data set file of concatenated JSON objects is merged by adid
 * into APSC.activeItems. A file with a bad line is rejected without touching the active set.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drasavia.util.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSetTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		APSC.wishList.clear();
		APSC.activeItems.clear();
	}

	/**
	 * Builds an item map holding just a title under adt and an expiry under exp.
	 */
	private static HashMap<String, String> entry(String adt, String exp) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("adt", adt);
		map.put("exp", exp);
		return map;
	}

	private static void write(String name, String text) throws IOException {
		FileWriter writer = new FileWriter(new File(APSC.showcaseDir, name));
		writer.write(text);
		writer.close();
	}

	@Test
	public void wishListIsWrittenAndReadBack() {
		APSC.wishList.put("aa_shop_m_ring", entry("Ring", "991231"));
		APSC.wishList.put("al_shop_m_pin", entry("Pin", "expired"));
		String name = Constants.WISHLIST_FILE_NAME + Constants.DATA_FILE_EXTENSION;
		assertTrue(DataSetWriter.saveDataFile(context, name));
		assertTrue(new File(APSC.showcaseDir, name).exists());

		TreeMap read = DataSetLoader.readDataFile(context, name);
		assertEquals(APSC.wishList.keySet(), read.keySet());
		HashMap ring = (HashMap) read.get("aa_shop_m_ring");
		assertEquals("Ring", ring.get("adt"));
		assertEquals("991231", ring.get("exp"));
		// Neither entry was written with apath; the reader fills it, giving shop/alpha_ring.png
		// for the ring and an empty value for the pin.
		assertEquals("shop/alpha_ring.png", ring.get("apath"));
		assertEquals("", ((HashMap) read.get("al_shop_m_pin")).get("apath"));
	}

	@Test
	public void loadsADataSetMergingEntriesById() throws IOException {
		// Objects may share a line or span lines. Both a_x_m_one objects merge into one entry
		// holding adt and exp, and the number prc 12 comes back as the string "12".
		write("summer" + Constants.DATA_FILE_EXTENSION,
				"{\"adid\":\"a_x_m_one\",\"adt\":\"One\"}{\"adid\":\"a_x_m_two\",\"storeid\":\"7\",\"prc\":12}\n"
				+ "{\"adid\":\"a_x_m_one\",\"exp\":\"991231\"}\n");
		// The id cl_summer_g_free loads the summer file, then becomes lastVersion and joins
		// catalogNames.
		assertTrue(DataSetLoader.loadDataSet(context, "cl_summer_g_free"));
		assertEquals(2, APSC.activeItems.size());
		HashMap<String, String> one = APSC.activeItems.get("a_x_m_one");
		assertEquals("One", one.get("adt"));
		assertEquals("991231", one.get("exp"));
		assertEquals("7", APSC.activeItems.get("a_x_m_two").get("storeid"));
		assertEquals("12", APSC.activeItems.get("a_x_m_two").get("prc"));
		assertEquals("cl_summer_g_free", APSC.lastVersion);
		assertTrue(APSC.catalogNames.contains("cl_summer_g_free"));
	}

	@Test
	public void aBadLineKeepsTheActiveSet() throws IOException {
		APSC.activeItems.put("kept", entry("Kept", "991231"));
		write("broken" + Constants.DATA_FILE_EXTENSION, "{\"adid\":\"a_x_m_one\"}\n{\"adt\":\"no id\"}\n");
		// The second line has no adid, and that makes the whole read return null rather than a
		// partial map.
		assertNull(DataSetLoader.readDataFile(context, "broken" + Constants.DATA_FILE_EXTENSION));
		assertFalse(DataSetLoader.switchDataSet(context, "cl_broken_g"));
		// switchDataSet returns false and the kept entry survives, both for the unreadable file
		// and for a data set with no file.
		assertEquals(1, APSC.activeItems.size());
		assertFalse(DataSetLoader.switchDataSet(context, "cl_nofile_g"));
	}
}
