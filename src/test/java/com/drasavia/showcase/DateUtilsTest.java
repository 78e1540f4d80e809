/*
 * Checks DateUtils. refreshDateStamps sets APSC's day and hour stamps, and isBeforeLastDate counts
 * yyMMdd strings up to the refreshed day as expired. The tests also cover hour counting,
 * two-decimal rounding, and the pictures-folder lookup that falls back to the cache folder.
 */
package com.drasavia.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	private static String day(int offset) {
		// Formats now shifted by whole days of 86,400,000 ms as yyMMdd.
		return new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Test
	public void stampsBeforeTheLastRefreshHaveExpired() {
		DateUtils.refreshDateStamps();
		assertTrue(DateUtils.isBeforeLastDate(day(-1)));
		// Today's own stamp already counts as before the last date, so the refresh day is
		// included.
		assertTrue(DateUtils.isBeforeLastDate(day(0)));
		assertFalse(DateUtils.isBeforeLastDate(day(1)));
		assertFalse(DateUtils.isBeforeLastDate(null));
		// A four-digit string or a word is not read as a date and does not count as expired.
		assertFalse(DateUtils.isBeforeLastDate("1231"));
		assertFalse(DateUtils.isBeforeLastDate("expired"));
	}

	@Test
	public void refreshStoresTheDayAndHourStamps() throws ParseException {
		String hour = DateUtils.refreshDateStamps();
		// The hour stamp has eight characters, and its first six are the day stamp.
		assertEquals(8, hour.length());
		assertEquals(APSC.dayStamp, hour.substring(0, 6));
		assertEquals(hour, APSC.hourStamp);
		assertNull(DateUtils.parseDate("not a date"));
		String stamp = DateUtils.getHourStamp();
		assertEquals(APSC.hourStamp, stamp.substring(0, 8));
		// getHourStamp extends the hour stamp to yyMMddHHmmss, so it parses to within a few
		// seconds of now.
		long stampTime = new SimpleDateFormat("yyMMddHHmmss").parse(stamp).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - stampTime) < 5000);
	}

	@Test
	public void countsHoursSinceEpoch() {
		long before = System.currentTimeMillis() / 3600000L;
		long hours = DateUtils.getHoursSinceEpoch();
		// The upper bound allows for an hour boundary passing between the two reads.
		assertTrue(hours >= before && hours <= before + 1);
	}

	@Test
	public void roundsToTwoDecimals() {
		assertEquals(1.24, DateUtils.roundToTwoDecimals(1.236), 0.0);
		assertEquals(0.0, DateUtils.roundToTwoDecimals(0), 0.0);
	}

	@Test
	public void picturesDirFallsBackToTheCacheDir() throws IOException {
		APSC.publicPicturesDir = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With no public folder cached and storage removed, the cache folder is returned.
		assertEquals(APSC.cacheDir, DateUtils.getPicturesDir());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File blocker = new File(APSC.cacheDir, "blocker");
		assertTrue(blocker.createNewFile());
		File link = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APSC.packageName);
		link.delete();
		// A link that points beneath a regular file makes creating the folder fail, so the cache
		// folder is returned again.
		Files.createSymbolicLink(link.toPath(), new File(blocker, "dir").toPath());
		assertEquals(APSC.cacheDir, DateUtils.getPicturesDir());
		assertTrue(link.delete());
		File dir = DateUtils.getPicturesDir();
		assertEquals(APSC.packageName, dir.getName());
		assertTrue(dir.isDirectory());
		// Once created, the public folder is kept in APSC.publicPicturesDir and returned on later
		// calls.
		assertEquals(dir, APSC.publicPicturesDir);
		assertEquals(dir, DateUtils.getPicturesDir());
	}
}
