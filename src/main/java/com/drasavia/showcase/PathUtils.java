/*
 * Turns item names and tags into server paths and local file names by cutting fixed prefixes and
 * markers out of strings. Tags carry a short prefix such as "c_", "cl_", "sca_" or "a_", followed
 * by a value that ends at the next underscore. Item names may contain "_m_", and only the part
 * after it names the image. Each path builder has a name builder that returns the path's last
 * segment. The URL prefixes are copied from APSC fields once, when the class is first initialized.
 */
package com.drasavia.showcase;

import android.text.TextUtils;

import com.drasavia.util.BigIntCodec;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;

import java.io.File;

public class PathUtils {

	/**
	 * These static finals read the APSC values once, at class initialization; changes made to
	 * those APSC fields later are not seen here.
	 */
	public static final String catalogSku = APSC.skuCatalog;
	public static final String itemSku = APSC.skuItem;
	private static final String paidSiteUrl = APSC.paidSiteUrl;
	private static final String worldPrefix = APSC.catalogBaseUrl;
	private static final String pngPrefix = APSC.catalogImageUrl;
	private static final String catalogPathPrefix = APSC.showcaseUrl;
	private static final String jpgPrefix = APSC.showcaseImageUrl;
	private static final String alphaImageUrl = APSC.alphaImageUrl;
	public static final String appLink = APSC.appLink;
	
    
	public static String getTagKey() {
		
		// Joins the catalog value of the app tag and the part of the current style after "_m_" as
		// "value_suffix"; if either is empty, the style is returned unchanged.
		String tagValue = getCatalogTagValue(APSC.appTag);
		String styleValue = getMarkedSuffix(APSC.currentStyle);
		if (!TextUtils.isEmpty(tagValue) && !TextUtils.isEmpty(styleValue)) {
			return tagValue+"_"+styleValue;
		}
		return APSC.currentStyle;
	}

	public static final String extractName(String name) {

		if (name.contains("_m_")) {
			int startIndex = name.indexOf("_m_");
			// A "_m_" at index 0 fails this check, and the method returns null.
			if (startIndex > 0) {
				return name.substring(startIndex + "_m_".length());
			}
		} else if (name.contains(APSC.filesDir.getAbsolutePath())
				|| name.contains(APSC.cacheDir.getAbsolutePath())) {

			// For a file under the app's files or cache folder, returns the base name between the
			// last separator and the last dot, so ".../files/shoe.png" gives "shoe"; a name with
			// no dot, or with its last dot before the last separator, gives null.
			int groupingIndex = name.lastIndexOf(File.separator);
			int startIndex = name.lastIndexOf(".");
			if (groupingIndex < startIndex) {
				return name.substring(groupingIndex + 1, startIndex);
			}
		}
		return null;
	}

	public static final String normalizeName(String name) {

		String itemName = name;
		if (TextUtils.isEmpty(itemName)) {
			itemName = null;
		} else if (!itemName.startsWith(Constants.namePrefix)) {

			// extract the name from the input values.
			itemName = extractName(name);
		}
		return itemName;
	}

	public static final String getBaseUrl(String url) {

		String result;
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			return null;
		} else if (url.startsWith("http://")) {
			int startIndex = url.indexOf("http://")
					+ "http://".length();
			// Searching from one past the host start requires a host of at least one character;
			// the result is the scheme and host up to the first slash after it, and with no such
			// slash indexOf returns -1 and the result is null. The https branch below works the
			// same way.
			int endIndex = url.indexOf("/", startIndex + 1);
			if (endIndex <= startIndex || startIndex < 0) {
				result = null;
			} else {
				result = url.substring(0, endIndex);
			}
		} else if (url.startsWith("https://")) {

			int startIndex = url.indexOf("https://")
					+ "https://".length();
			int endIndex = url.indexOf("/", startIndex + 1);
			if (endIndex <= startIndex || startIndex < 0) {
				result = null;
			} else {
				result = url.substring(0, endIndex);
			}
		} else {
			result = null;
		}
		return result;
	}

	public static final String getHost(String url) {

		String result = null;
		if (!TextUtils.isEmpty(url) && url.contains("://")) {
			try {
				int startIndex = url.indexOf("://");
				// The search starts one past the first character after "://", so the host is
				// everything between "://" and the next slash; with no slash, the result stays
				// null.
				int endIndex = url.indexOf("/", startIndex + 4);
				if (endIndex > startIndex && startIndex >= 0) {
					result = url.substring(startIndex + 3, endIndex);
				}
			} catch (Exception ex) {

			}
		}
		return result;
	}

	public static final String parseTtl(String tag) {

		String result = null;
		if (!TextUtils.isEmpty(tag) && tag.contains("ttl_")) {
			try {
				int startIndex = tag.indexOf("ttl_")
						+ ("ttl_").length();
				// Returns the text between the first "ttl_" and the next underscore: "x_ttl_24_y"
				// gives "24"; an empty value or a missing closing underscore gives null.
				int endIndex = tag.indexOf("_", startIndex);
				if (endIndex > startIndex
						&& startIndex >= ("ttl_").length()) {
					result = tag.substring(startIndex, endIndex);
				}
			} catch (Exception ex) {

			}
		}
		return result;
	}

	public static int ratingToStars(String rating) {
		double dValue = 0;
		// Only all-digit strings are parsed, so text like "4.5" leaves the value at 0 and gives no
		// stars; a digit string too large for an int throws, is logged and gives 0.
		if (!TextUtils.isEmpty(rating) && TextUtils.isDigitsOnly(rating)) {
			try {
				dValue = Integer.parseInt(rating);
			} catch (Exception ex) {
				Logger.logErrorMessage("DrasaVia",
						"Error in parsing the rating for the showcase item.");
				return 0;
			}
		}
		int starValue = 0;
		// The value is always a whole number, so 0 to 5 map to themselves ("4" falls between 3.5
		// and 4.5 and gives 4), and anything above 5 gives 0.
		if (dValue <= 5 && dValue >= 0) {
			if (dValue >= 4.5 && dValue <= 5) {
				starValue = 5;
			} else if (dValue >= 3.5 && dValue < 4.5) {
				starValue = 4;
			} else if (dValue >= 2.5 && dValue < 3.5) {
				starValue = 3;
			} else if (dValue >= 1.5 && dValue < 2.5) {
				starValue = 2;
			} else if (dValue >= 0.5 && dValue < 1.5) {
				starValue = 1;
			}
		}
		return starValue;
	}

	public static boolean isCatalogTag(String tag) {

		// Only "cl_" and "ca_" give true; "cr_" and every other prefix give false.
		if (tag.startsWith("cl_") || tag.startsWith("ca_")) {
			return true;
		} else if (tag.startsWith("cr_")) {
		}
		return false;
	}

	public static boolean hasShowcaseMarker(String name) {

		if (name.contains(Constants.showcaseMarker)) {
			return true;
		}
		return false;
	}

	public static String getShowcaseTagValue(String tag) {

		int startIndex = -1;
		// The prefix length decides where the value starts; "fit_a_" does not start with "a_", so
		// its check is still reached.
		if (tag.startsWith("sca_")) {
			startIndex = 4;
		} else if (tag.startsWith("al_") || tag.startsWith("aa_") || tag.startsWith("ar_")) {
			startIndex = 3;
		} else if (tag.startsWith("a_")) {
			startIndex = 2;
		} else if (tag.startsWith("fit_a_")) {
			startIndex = 6;
		} else {
			Logger.logErrorMessage("DrasaVia",
					"Error format for showcase tag.");
			return null;
		}
		int endIndex = tag.indexOf("_", startIndex);
		// The value must be at least two characters long: "al_shoes_x" gives "shoes", while
		// "a_b_c", or a tag with no underscore after the value, gives null.
		if (endIndex > startIndex + 1) {
			return tag.substring(startIndex, endIndex);
		}
		return null;
	}

	public static String getCatalogTagValue(String tag) {

		int startIndex = -1;
		if (tag.startsWith("sca_")) {
			startIndex = 4;
		} else if (tag.startsWith("cl_") || tag.startsWith("ca_") || tag.startsWith("cr_")) {
			startIndex = 3;
		} else if (tag.startsWith("c_")) {
			startIndex = 2;
		} else {
			// A tag with no known prefix and no underscore is returned as its own value; one that
			// contains an underscore is logged and gives null.
			if (tag.contains("_")) {
				Logger.logErrorMessage("DrasaVia",
						"Error format for catalog tag.");
				tag = null;
			}
			return tag;
		}
		// Starting the search one past the value start means a value must be at least two
		// characters long: "c_hats_1" gives "hats".
		int endIndex = tag.indexOf("_", startIndex + 1);
		if (endIndex > startIndex + 1) {
			return tag.substring(startIndex, endIndex);
		}
		return null;
	}

	public static String buildCatalogPath(String itemTag) {
		String path = null;
		if (!TextUtils.isEmpty(itemTag)) {
			String catalogTag = getCatalogTagValue(itemTag);
			if (!TextUtils.isEmpty(catalogTag)) {
				try {
					// If the encoder throws, the path stays null.
					path = catalogPathPrefix + BigIntCodec.encode(catalogTag) + Constants.fileSuffix;
				} catch (Exception ex) {

				}
			}
		}
		return path;
	}
	
	/**
	 * Strip all characters except for letters and separators, then replace
	 * spaces with underscores.
	 */
	public static String stripNonLetters(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		// Separators other than the plain space are kept as they are: "Red Hat 2!" becomes "Red
		// Hat " and then "Red_Hat_".
		return text.replaceAll("[^\\p{L}\\p{Z}]", "").replaceAll(" ", "_");
	}

	public static String buildWorldPath(String itemName) {

		String path = null;
		if (TextUtils.isEmpty(itemName)) {
			path = null;
		} else {
			// The folder key is always the encoding of "world"; the name is encoded on its own,
			// and the two are joined with a slash.
			String encodedKey = BigIntCodec.encode("world");
			String encodedName = BigIntCodec.encode(itemName);
			path = worldPrefix + encodedKey + "/" + encodedName + Constants.fileSuffix;
		}
		return path;
	}

	/**
	 * Only the text after the first "_m_" is used: "x_m_red" gives pngPrefix + "red.png". The jpg
	 * and alpha image builders trim the same way, and their name builders must match.
	 */
	public static String buildPngPath(String itemName) {

		String path = null;
		if (TextUtils.isEmpty(itemName)) {
			path = null;
		} else {
			String name = itemName;
			if (itemName.contains("_m_")) {
				int startIndex = itemName.indexOf("_m_");
				name = itemName.substring(startIndex
						+ "_m_".length());
			}
			path = pngPrefix + name + ".png";
		}
		return path;
	}

	public static String buildJpgPath(String itemName) {

		String path = null;
		if (TextUtils.isEmpty(itemName)) {
			path = null;
		} else {
			String name = itemName;
			if (itemName.contains("_m_")) {
				int startIndex = itemName.indexOf("_m_");
				name = itemName.substring(startIndex
						+ "_m_".length());
			}
			// Trimmed the same way as buildPngPath; buildJpgName returns this path's last segment.
			path = jpgPrefix + name + ".jpg";
		}
		return path;
	}

	public static String buildJpgName(String itemName) {

		String name = null;
		if (TextUtils.isEmpty(itemName)) {
			name = null;
		} else {
			String modifiedName = itemName;
			if (itemName.contains("_m_")) {
				int startIndex = itemName.indexOf("_m_");
				modifiedName = itemName.substring(startIndex
						+ "_m_".length());
			}
			// Uses the same trimming as buildJpgPath; a name that ends in "_m_" gives just ".jpg".
			name = modifiedName + ".jpg";
		}
		return name;
	}

	public static String getMarkedSuffix(String itemName) {

		if (!TextUtils.isEmpty(itemName) && itemName.contains("_m_")) {
			int startIndex = itemName.indexOf("_m_");
			String result = itemName.substring(startIndex
					+ "_m_".length());
			// Unlike the builders, an empty remainder after "_m_" gives null.
			if (!TextUtils.isEmpty(result)) {
				return result;
			}
		}
		return null;
	}

	public static String cleanFileName(String itemName) {

		String name = null;
		if (!TextUtils.isEmpty(itemName)) {
			name = itemName;
			if (itemName.contains("\\")) {
				// Keeps the text from the last backslash onward.
				itemName = itemName.substring(itemName.lastIndexOf("\\"));
				name = itemName;
			}
			if (itemName.contains("aa_")) {
				// Removes every "aa_", not only a leading one.
				name = itemName.replace("aa_", "");
			}
			if (name.contains("_f_line_m_")) {
				// Runs before the plain "_m_" step, so "_f_line_m_" collapses to a single
				// underscore: "aa_top_f_line_m_blue" ends as "top_blue".
				name = name.replace("_f_line_m_", "_");
			}
			if (name.contains("_m_")) {
				name = name.replace("_m_", "_");
			}
			if (name.contains("_f_line_")) {
				name = name.replace("_f_line_", "_");
			}
			if (name.contains("__")) {
				// Makes a single pass, so a run of three underscores leaves two.
				name = name.replace("__", "_");
			}
		}
		return name;
	}

	public static String buildAlphaImagePath(String itemName) {

		String path = null;
		if (TextUtils.isEmpty(itemName)) {
			path = null;
		} else {
			String name = itemName;
			if (itemName.contains("_m_")) {
				int startIndex = itemName.indexOf("_m_");
				name = itemName.substring(startIndex
						+ "_m_".length());
			}
			// The last segment, Constants.imageNamePrefix plus the trimmed name plus ".png", is
			// exactly what buildAlphaImageName returns.
			path = alphaImageUrl + Constants.imageNamePrefix + name + ".png";
		}
		return path;
	}

	public static String buildAlphaImageName(String itemName) {

		String name = null;
		if (TextUtils.isEmpty(itemName)) {
			name = null;
		} else {
			String modifiedName = itemName;
			if (itemName.contains("_m_")) {
				int startIndex = itemName.indexOf("_m_");
				modifiedName = itemName.substring(startIndex
						+ "_m_".length());
			}
			// Matches the last segment of buildAlphaImagePath.
			name = Constants.imageNamePrefix + modifiedName + ".png";
		}
		return name;
	}

	public static String buildPngName(String itemName) {

		String name = null;
		if (TextUtils.isEmpty(itemName)) {
			name = null;
		} else {
			String modifiedName = itemName;
			if (itemName.contains("_m_")) {
				int startIndex = itemName.indexOf("_m_");
				modifiedName = itemName.substring(startIndex
						+ "_m_".length());
			}
			// Matches the last segment of buildPngPath.
			name = modifiedName + ".png";
		}
		return name;
	}

	/**
	 * Only tags starting with "aa" qualify. The path is "<showcase tag value>/<alpha image name>",
	 * and the name is built from the whole tag.
	 */
	public static String buildAaPath(String showcaseTag) {

		String path = null;
		// A tag that starts with "aa" but not "aa_" fails getShowcaseTagValue, which logs and
		// returns null. For "aa_shoe_m_red" the value is "shoe" and the name is the image prefix
		// plus "red.png".
		if (!TextUtils.isEmpty(showcaseTag) && showcaseTag.startsWith("aa")) {
			String realTag = getShowcaseTagValue(showcaseTag);
			if (!TextUtils.isEmpty(realTag)) {
				String pngName = buildAlphaImageName(showcaseTag);
				if (!TextUtils.isEmpty(pngName)) {
					path = realTag + "/" + pngName;
				}
			}
		}
		return path;
	}

}
