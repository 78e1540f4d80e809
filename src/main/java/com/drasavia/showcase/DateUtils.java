/*
 * Formats and parses compact date stamps, records the moment of the last stamp refresh, and picks
 * a pictures folder. refreshDateStamps and getHourStamp both set lastRequestDate and copy day and
 * hour stamps into APSC's static fields. isBeforeLastDate compares against that moment, so it
 * returns false until one of them has run. The three formatters are shared statics used by every
 * format and parse call here. getPicturesDir remembers the folder it settles on in
 * APSC.publicPicturesDir.
 */
package com.drasavia.showcase;

import android.os.Environment;
import android.text.TextUtils;

import com.drasavia.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * dateFormat gives six digits, two each for year, month and day; hourFormat adds two hour
	 * digits, and fullHourFormat adds minutes and seconds as well.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
	private static SimpleDateFormat hourFormat = new SimpleDateFormat("yyMMddHH");
	private static SimpleDateFormat fullHourFormat = new SimpleDateFormat("yyMMddHHmmss");
	private static Date lastRequestDate = null;
	/**
	 * Appended to the log tag, so messages are logged under "DrasaVia2".
	 */
	private static int logSuffix = 2;
	
	/**
	 * Round the value to two digit decimal.
	 */
	public static double roundToTwoDecimals(double val) {
		double result = 0;
		if (val != 0) {
			// Scales by 100, rounds to a whole number and scales back: 3.14159 becomes 314.159,
			// rounds to 314 and returns 3.14. Zero skips this and returns 0 directly.
			result = (double) Math.round(val * 100) / 100;
		}
		return result;
	}
	
	/**
	 * Refresh the stored date and hour stamps and return the hour stamp.
	 */
	public static String refreshDateStamps() {

		// we use pacific time zone
		String[] ids = TimeZone.getAvailableIDs(-8 * 60 * 60 * 1000);
		// The id "PST" is used only when no zone has an offset of minus eight hours.
		String id = "PST";
		if (ids.length >= 1) {
			id = ids[0];
		}
		// The zone has a fixed offset of minus eight hours, with daylight time from the first
		// Sunday of April at 2:00 to the last Sunday of October at 2:00.
		SimpleTimeZone pdt = new SimpleTimeZone(-8 * 60 * 60 * 1000, id);
		// Set up rules for daylight savings time
		pdt.setStartRule(Calendar.APRIL, 1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
		pdt.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY,
				2 * 60 * 60 * 1000);

		Calendar gc = new GregorianCalendar(pdt);
		// Stored before formatting, so isBeforeLastDate compares against the same instant the new
		// stamps were built from.
		lastRequestDate = new Date();
		gc.setTime(lastRequestDate);
		String dateString = formatDate(gc.getTime());
		String hourString = formatHour(gc.getTime());
		// A failed format leaves the APSC stamps as they were; dayStamp and stampDate are always
		// updated together.
		if (dateString != null) {
			APSC.dayStamp = dateString;
			APSC.stampDate = lastRequestDate;
		}
		if (hourString != null) {
			APSC.hourStamp = hourString;
		}
		// Null when hour formatting failed.
		return hourString;
	}

	public static final String formatDate(Date date) {
		String dString = null;
		try {
			dString = dateFormat.format(date);
		} catch (Exception ex) {
			// A formatting error is logged and becomes a null result instead of an exception.
			Logger.logErrorMessage("DrasaVia" + logSuffix, "Error in formating date." + ex.toString());
		}
		return dString;

	}

	public static final Date parseDate(String dateString) {

		Date parsedDate = null;
		try {
			// Parsing reads the stamp from the start of the text and may ignore trailing
			// characters; text that does not begin with a parsable date is logged and gives null.
			parsedDate = dateFormat.parse(dateString);
		} catch (Exception ex) {
			Logger.logErrorMessage("DrasaVia" + logSuffix, "Error in parsing date string." + ex.toString());
		}
		return parsedDate;

	}

	public static boolean isMismatch(String first, String second) {

		if (!TextUtils.isEmpty(first) && TextUtils.isEmpty(second)) {

		}
		return false;
	}

	/**
	 * Get String representation of time.
	 */
	public static String getHourStamp() {

		// we use pacific time zone
		String[] ids = TimeZone.getAvailableIDs(-8 * 60 * 60 * 1000);
		String id = "PST";
		if (ids.length >= 1) {
			id = ids[0];
		}
		SimpleTimeZone pdt = new SimpleTimeZone(-8 * 60 * 60 * 1000, id);
		// Set up rules for daylight savings time
		pdt.setStartRule(Calendar.APRIL, 1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
		pdt.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY,
				2 * 60 * 60 * 1000);

		Calendar gc = new GregorianCalendar(pdt);
		// Repeats the refresh steps of refreshDateStamps, then also builds a stamp down to the
		// second.
		lastRequestDate = new Date();
		gc.setTime(lastRequestDate);
		String dateString = formatDate(gc.getTime());
		String hourString = formatHour(gc.getTime());
		if (dateString != null) {
			APSC.dayStamp = dateString;
			APSC.stampDate = lastRequestDate;
		}
		if (hourString != null) {
			APSC.hourStamp = hourString;
		}

		String timeString = null;
		try {
			timeString = fullHourFormat.format(gc.getTime());
		} catch (Exception ex) {
			Logger.logErrorMessage("DrasaVia" + logSuffix, "Error in formating hour." + ex.toString());
		}
		if (timeString == null) {
			// Keeps the result non-null by falling back to the current epoch milliseconds as a
			// decimal string.
			timeString = Long.toString(System.currentTimeMillis());
		}
		return timeString;

	}

	public static final String formatHour(Date date) {
		String dString = null;
		try {
			dString = hourFormat.format(date);
		} catch (Exception ex) {
			Logger.logErrorMessage("DrasaVia" + logSuffix, "Error in formating hour." + ex.toString());
		}
		return dString;

	}

	public static boolean isBeforeLastDate(String ts) {

		boolean result = false;
		// Text shorter than six characters cannot hold a yyMMdd stamp and counts as not before.
		if (ts != null && ts.length() >= 6) {
			Date tagDate = DateUtils.parseDate(ts);
			if (lastRequestDate != null) {
				// A parsed stamp is the start of its day, so a stamp for the same day as the last
				// request usually counts as before it.
				if (tagDate != null && tagDate.before(lastRequestDate)) {
					result = true;
				}
			}
		}
		return result;
	}

	public static File getPicturesDir() {
		File picturesDir = null;
		// A remembered folder is reused only while it still exists on disk.
		if (APSC.publicPicturesDir != null
				&& APSC.publicPicturesDir.exists()) {

			picturesDir = APSC.publicPicturesDir;
		} else {

			String state = Environment.getExternalStorageState();
			// Without mounted external storage, picturesDir stays null and the cache folder is
			// returned.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				picturesDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						APSC.packageName);
				if (picturesDir != null && !picturesDir.exists()) {
					// If mkdirs does not create the folder, the cache folder is returned and
					// nothing is remembered.
					picturesDir.mkdirs();
					if (picturesDir.exists()) {
						APSC.publicPicturesDir = picturesDir;
					} else {
						picturesDir = APSC.cacheDir;
					}
					return picturesDir;
				}
			}
			// Reached when the pictures folder already existed; it is remembered for later calls.
			if (picturesDir != null && picturesDir.exists()) {
				APSC.publicPicturesDir = picturesDir;
			} else {
				picturesDir = APSC.cacheDir;
			}
		}
		return picturesDir;
	}
	
	/**
	 * Get the current hour.
	 */
	public static int getCurrentHour() {

		// Hour from 0 to 23 in the device's default zone.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	
	public static long getHoursSinceEpoch() {
		// Integer division drops the partial hour: 7,199,999 ms gives 1 and 7,200,000 gives 2.
		return new Date().getTime() / (1000 * 60 * 60);
	}
}
