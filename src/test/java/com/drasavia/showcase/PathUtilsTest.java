/*
 * Pins the string rules of PathUtils with plain asserts under Robolectric: reading a tag's value
 * after its prefix, cutting names at the "_m_" marker, building server URLs and local file names
 * from those values, and reading hosts, TTL segments and star ratings. Every call is to a static
 * helper, so the tests share no state.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasavia.util.BigIntCodec;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

	@Test
	public void readsTagValues() {
		assertEquals("summer", PathUtils.getCatalogTagValue("cl_summer_g_free"));
		assertEquals("ab", PathUtils.getCatalogTagValue("sca_ab_1"));
		// The prefix decides the result: "sca_" yields its value while "c_" gives null, and a name
		// with no underscore comes back whole.
		assertNull(PathUtils.getCatalogTagValue("c_a_1"));
		assertEquals("plain", PathUtils.getCatalogTagValue("plain"));
		assertNull(PathUtils.getCatalogTagValue("x_y"));
		assertEquals("shop", PathUtils.getShowcaseTagValue("al_shop_1"));
		assertEquals("ring", PathUtils.getShowcaseTagValue("fit_a_ring_m_x"));
		assertNull(PathUtils.getShowcaseTagValue("zz_shop_1"));
		assertTrue(PathUtils.isCatalogTag("ca_x"));
		assertFalse(PathUtils.isCatalogTag("cr_x"));
	}

	@Test
	public void cutsNamesAtTheMarker() {
		// Only what follows "_m_" is kept; an empty remainder, a missing marker, or a name that
		// starts with the marker gives null.
		assertEquals("red", PathUtils.getMarkedSuffix("x_m_red"));
		assertNull(PathUtils.getMarkedSuffix("x_m_"));
		assertNull(PathUtils.getMarkedSuffix("x"));
		assertEquals("b", PathUtils.extractName("a_m_b"));
		assertNull(PathUtils.extractName("_m_b"));
		assertEquals("pic", PathUtils.extractName(new File(APSC.filesDir, "pic.jpg").getAbsolutePath()));
		assertEquals("n_x", PathUtils.normalizeName("n_x"));
		assertNull(PathUtils.normalizeName(""));
		assertEquals("x_y", PathUtils.cleanFileName("aa_x_f_line_m_y"));
	}

	@Test
	public void buildsServerPathsAndFileNames() {
		// Every URL starts with the loopback base on port 8765, which is CatalogServer's
		// DEFAULT_PORT.
		String base = "http://127.0.0.1:8765/";
		assertEquals(base + "showcase/" + BigIntCodec.encode("summer") + ".txt", PathUtils.buildCatalogPath("cl_summer_g_free"));
		// The middle segment is BigIntCodec.encode("world"), as BigIntCodecTest pins, the same
		// segment CatalogServer matches for its world folder.
		assertEquals(base + "catalog/2bme9ddll/" + BigIntCodec.encode("Acme") + ".txt", PathUtils.buildWorldPath("Acme"));
		assertEquals(base + "catimg/red.png", PathUtils.buildPngPath("x_m_red"));
		assertEquals(base + "scimg/red.jpg", PathUtils.buildJpgPath("x_m_red"));
		assertEquals(base + "alpha/alpha_red.png", PathUtils.buildAlphaImagePath("x_m_red"));
		assertEquals("red.jpg", PathUtils.buildJpgName("x_m_red"));
		assertEquals("alpha_red.png", PathUtils.buildAlphaImageName("x_m_red"));
		// Only an "aa_" tag gives a relative alpha path; the "al_" tag gives null.
		assertEquals("shop/alpha_ring.png", PathUtils.buildAaPath("aa_shop_m_ring"));
		assertNull(PathUtils.buildAaPath("al_shop_m_ring"));
	}

	@Test
	public void readsHostsTtlsAndRatings() {
		assertEquals("http://host", PathUtils.getBaseUrl("http://host/page"));
		assertNull(PathUtils.getBaseUrl("ftp://host/page"));
		assertEquals("host", PathUtils.getHost("https://host/page"));
		assertEquals("30", PathUtils.parseTtl("x_ttl_30_y"));
		// The number needs a segment after it, so "_ttl_30" at the end of the name gives null.
		assertNull(PathUtils.parseTtl("x_ttl_30"));
		assertEquals(4, PathUtils.ratingToStars("4"));
		// Ratings outside the accepted range, here 6 and -1, give 0 stars rather than a clamped
		// value.
		assertEquals(0, PathUtils.ratingToStars("6"));
		assertEquals(0, PathUtils.ratingToStars("-1"));
	}
}
