/*
 * Holds the app's shared strings: most mirror same-numbered APSC fields, and the rest are literals
 * naming data files, intent extras, image name parts and catalogs. Non-literal fields are fixed
 * once, when this class initializes, from whatever APSC, PathUtils and DateUtils hold or return at
 * that moment, so later changes there are not reflected here.
 */
package com.drasavia.util;

import com.drasavia.showcase.APSC;
import com.drasavia.showcase.DateUtils;
import com.drasavia.showcase.PathUtils;

public class Constants {
	/**
	 * Each constantNN below copies the APSC field with the same name; the copy is taken once, so
	 * if that APSC field is reassigned later this one keeps the old value.
	 */
	public static final String constant01 = APSC.constant01;
	public static final String constant02 = APSC.constant02;
	public static final String constant03 = APSC.constant03;
	public static final String constant04 = APSC.constant04;
	public static final String constant05 = APSC.constant05;
	/**
	 * Built once at class initialization by appending PathUtils.appLink to the fixed
	 * text.
	 */
	public static final String poweredByText = "Powered by #Acmeware. Download at " + PathUtils.appLink;
	public static final String constant07 = APSC.constant07;
	public static final String constant08 = APSC.constant08;
	public static final String constant09 = APSC.constant09;
	public static final String constant10 = APSC.constant10;
	public static final String constant11 = APSC.constant11;
	public static final String constant12 = APSC.constant12;
	public static final String constant13 = APSC.constant13;
	public static final String constant14 = APSC.constant14;
	public static final String constant15 = APSC.constant15;
	public static final String constant16 = APSC.constant16;
	public static final String constant17 = APSC.constant17;
	public static final String constant18 = APSC.constant18;
	public static final String constant19 = APSC.constant19;
	public static final String constant20 = APSC.constant20;
	public static final String constant21 = APSC.constant21;
	public static final String constant22 = APSC.constant22;
	public static final String constant23 = APSC.constant23;
	public static final String constant24 = APSC.constant24;
	public static final String constant25 = APSC.constant25;
	public static final String constant26 = APSC.constant26;
	public static final String constant27 = APSC.constant27;
	public static final String constant28 = APSC.constant28;
	public static final String constant29 = APSC.constant29;
	public static final String constant30 = APSC.constant30;
	public static final String constant31 = APSC.constant31;
	public static final String constant32 = APSC.constant32;
	public static final String constant33 = APSC.constant33;
	public static final String constant34 = APSC.constant34;
	public static final String constant35 = APSC.constant35;
	public static final String constant36 = APSC.constant36;
	public static final String constant37 = APSC.constant37;
	public static final String constant38 = APSC.constant38;
	public static final String constant39 = APSC.constant39;
	public static final String constant40 = APSC.constant40;
	public static final String constant41 = APSC.constant41;
	public static final String constant42 = APSC.constant42;
	public static final String constant43 = APSC.constant43;
	public static final String constant44 = APSC.constant44;
	public static final String constant45 = APSC.constant45;
	public static final String constant46 = APSC.constant46;
	public static final String constant47 = APSC.constant47;
	public static final String constant48 = APSC.constant48;
	public static final String constant49 = APSC.constant49;
	public static final String constant50 = APSC.constant50;
	public static final String constant51 = APSC.constant51;
	public static final String constant52 = APSC.constant52;
	public static final String constant53 = APSC.constant53;
	public static final String constant54 = APSC.constant54;
	public static final String constant55 = APSC.constant55;
	/**
	 * The array reference is final but its slots are not, so any caller can overwrite an entry;
	 * the first entry has the same text as FROM_CATALOGS.
	 */
	public static final String[] categories = {"all", "specials", "deals", "earring", "necklace", "jewelry"};
	/**
	 * Built from APSC.appIdPrefix and a fixed number; with a prefix of demo the result is
	 * demo-143431400.
	 */
	public static final String appId = APSC.appIdPrefix + "-" + "143431400";
	/**
	 * DateUtils.getHourStamp is called only once, at class initialization, so this prefix keeps
	 * the stamp from that moment for as long as the class stays loaded.
	 */
	public static final String pictureFilePrefix = "PostPict" + DateUtils.getHourStamp();
	// data files (JSON lines) and the wish list
	public static final String DATA_FILE_EXTENSION = ".dat";
	public static final String CATALOG_FILE_PREFIX = "cat";
	public static final String WISHLIST_FILE_NAME = "treasures";
	public static final String likedPhotosKey = "likedphotos";
	// intent extras and their values
	public static final String EXTRA_MODE = "com.drasavia.extra.MODE";
	public static final String SHOWCASE_TYPE_CATALOG = "catalog";
	public static final String SHOWCASE_TYPE_WISHLIST = "wishlist";
	public static final String MODE_FITTING_ROOM = "fittingroom";
	public static final String EXTRA_SOURCE = "com.drasavia.extra.SOURCE";
	public static final String SOURCE_TRY_ON = "trythelook";
	public static final String fittingSourceValue = "fitting";
	public static final String FROM_CATALOGS = "all";
	public static final String FITTING_ROOM_STYLE = "drasavia";
	// file name parts
	public static final String IMAGE_EXTENSION = ".jpg";
	public static final String THUMB_EXTENSION = ".png";
	/**
	 * Alias of THUMB_EXTENSION, so overlay and thumbnail names share .png and change together.
	 */
	public static final String overlayExtension = THUMB_EXTENSION;
	public static final String storeIdKey = "storeid";
	public static final String fitShowcaseMarker = "_f_";
	/**
	 * Alias of fitShowcaseMarker; both hold _f_, so names marked with either cannot be told apart
	 * by this marker.
	 */
	public static final String showcaseMarker = fitShowcaseMarker;
	// catalog name prefixes and markers
	public static final String DIRECT_TAG_PREFIX = "cl_";
	public static final String ASSET_TAG_PREFIX = "ca_";
	public static final String PRELOADED_MARKER = "_pre_";
	public static final String CATALOG_IMAGE_PREFIX = "cr_";
	public static final String FIT_IMAGE_PREFIX = "fit_";
	public static final String FIT_IMAGE_FOLDER = "fitimage";
	public static final String fileSuffix = ".txt";
	public static final String imageNamePrefix = "alpha_";
	public static final String namePrefix = "n_";
	// built-in catalogs
	public static final String DEFAULT_CATALOG = "cl_summer_g_free_m_summer";
	/**
	 * Alias of DEFAULT_CATALOG, so both refer to the same catalog name.
	 */
	public static final String SAMPLE_CATALOG = DEFAULT_CATALOG;
	/**
	 * Zero-length, so any loop over it runs no times and indexing it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] BUNDLED_CATALOGS = {};
}
