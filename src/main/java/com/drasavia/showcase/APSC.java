/*
 * Keeps the whole app's state in static fields on the Android Application subclass, so every
 * screen reads and writes the same catalogs, item maps, bitmaps, touch values, layout sizes and
 * usage counters. onCreate runs loadStrings first, which copies resource strings into the key,
 * label and URL fields, and then initAppState, which sets up storage folders, screen sizes,
 * built-in catalogs, billing and the Mixpanel client. Later calls such as buildUtmQuery,
 * savePreferences and sendAnalytics read those fields, so they only work after that startup order
 * has finished. Usage counters and id lists build up while the app runs; sendAnalytics pushes them
 * to the Mixpanel people profile and then zeroes them through resetCounters. Small helpers count
 * views, sum tallies, rotate featured entries and move valid pending items into the active items.
 */
package com.drasavia.showcase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.drasavia.billing.util.BillingHelper;
import com.drasavia.billing.util.InventoryListener;
import com.drasavia.billing.util.Purchase;
import com.drasavia.earring.R;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When this class is the application class, Android builds one instance before any activity and
 * calls onCreate once per process. Nearly every member is static, so its values last as long as
 * the process and outlive activity restarts, but they start again from their declared initial
 * values after the process dies.
 */
public class APSC extends Application {
	public static String sessionLabel;
	/**
	 * Set in initAppState from getPackageName and also used as the name of the public Pictures
	 * subfolder, so it must be set before the storage folders are worked out.
	 */
	public static String packageName;
	/**
	 * Read from a string resource in initAppState rather than from the installed package info.
	 */
	public static String versionCode;
	/**
	 * buildUtmQuery uses this as the campaign value whenever utmCampaignValue is empty.
	 */
	public static String appShortName;
	public static int displayDensity;
	/**
	 * Taken from the application context resources in initAppState; it stays null until then.
	 */
	public static DisplayMetrics displayMetrics;
	/**
	 * This string field and the other resource-backed strings down to premiumBrandLogin are null
	 * until loadStrings runs in onCreate, so any code that reads them earlier gets null.
	 */
	public static String fitDot;
	public static String fitLine;
	public static String imageType;
	public static String scDot;
	public static String scLine;
	public static String fitImagePath;
	public static String imageLabel;
	public static String showcaseLabel;
	public static String catalogLabel;
	public static String catalogLocal;
	public static String catalogAsset;
	public static String catalogRemote;
	public static String catalogRemoteAd;
	public static String showcaseLocal;
	public static String showcaseAssetDir;
	public static String showcaseRemote;
	public static String showcaseAsset;
	public static String fitCatalog;
	public static String fitDotShow;
	public static String fitLineShow;
	public static String sampleCatalog;
	public static String showcaseType;
	public static String treasureBox;
	public static String fitTreasureBox;
	public static String fitTreasureMarkers;
	public static String ttlFitTreasures;
	/**
	 * initAppState fills this with a new random UUID at every process start, so unlike distinctId
	 * it changes on each launch.
	 */
	public static String uuid;
	public static String asFileExtension;
	public static String jpegSuffix;
	public static String pngSuffix;
	public static String snParam;
	public static String downloadedCatalogs;
	public static String regParam;
	public static String refParam;
	public static String catImgPrefix;
	public static String fitLabel;
	public static String longitudeKey;
	public static String latitudeKey;
	public static String storeSiteKey;
	public static String markerKey;
	public static String storePromoKey;
	/**
	 * buildUtmQuery uses this as the fallback source value and also appends it after an underscore
	 * to every medium value.
	 */
	public static String drasaViaName;
	public static String androidApp;
	/**
	 * These utm fields hold parameter names read from resources; the values that go with them are
	 * kept apart in utmSourceValue and the fields after it.
	 */
	public static String utmSource;
	public static String utmMedium;
	public static String utmCampaign;
	public static String utmContent;
	public static String utmTerm;
	/**
	 * Stays null until initAppState calls MixpanelAPI.getInstance. sendAnalytics,
	 * registerFirstView and onTerminate dereference it with no null check, so they need
	 * initAppState to have run first.
	 */
	public static MixpanelAPI mixpanel;
	public static String webPrefixIndex;
	public static String sampleIndex;
	public static String sampleImagePrefix;
	public static String allLabel;
	public static String browseLabel;
	public static String pickItemLabel;
	public static String treasuresLabel;
	public static String fitTreasuresLabel;
	public static String jpgFitImagePrefix;
	public static String smallImagePrefix;
	public static String alphaImagePrefix;
	public static String separator;
	public static String pathSeparator;
	public static String passwordKey;
	public static String isMemberKey;
	public static String userNameKey;
	/**
	 * savePreferences stores userDomain under this key, so the key has to be loaded by loadStrings
	 * before any save.
	 */
	public static String emailKey;
	public static String webPrefix;
	public static String shareAppIntro;
	public static String dotComSuffix;
	/**
	 * Preference key under which savePreferences writes the isUpgraded flag.
	 */
	public static String ttlUpgradeKey;
	public static String userBackgroundImage;
	public static String userForegroundImage;
	public static String tryTheLookImage;
	public static String drasaViaStore;
	public static String storeKey;
	public static String storeIdKey;
	public static String storesKey;
	public static String storeNameKey;
	public static String storeAddressKey;
	public static String allAdLabel;
	public static String pinsLabel;
	/**
	 * Built in initAppState with the public key from resources. onTerminate disposes it and sets
	 * it back to null, so code that runs later has to check it for null.
	 */
	public static BillingHelper billingHelper;
	public static String coinsKey;
	public static boolean showIntro = true;
	public static String uiMode = "default";
	/**
	 * savePreferences persists this value when it is not empty, and registerFirstView sends it as
	 * the user domain super property, with "(unknown)" in its place when it is empty.
	 */
	public static String userDomain = "default";
	public static String appMode = "default";
	public static boolean isLoggedIn = false;
	/**
	 * Raw collection types such as this one are used throughout, so the compiler checks no element
	 * types and the casts in the helper methods below decide which values work.
	 */
	public static HashSet selectedItems = new HashSet();
	public static boolean isRestored = false;
	public static boolean soundEnabled = true;
	public static boolean showTips = true;
	public static int launchCount = 1;
	public static double userScore = 0.0;
	public static boolean isFirstRun = true;
	public static String brandName = "drasavia";
	public static int currentTab = 0;
	public static boolean isUpgradePending = false;
	/**
	 * sendAnalytics reports this flag as the string yes or no, and savePreferences stores it under
	 * ttlUpgradeKey.
	 */
	public static boolean isUpgraded = false;
	protected static int retryCount = 0;
	public static int defaultQuality = 100;
	public static int defaultSize = 100;
	public static int maxDisplayCount = 10;
	public static int scrollStep = 30;
	public static int margin = 35;
	public static int clickCount = 0;
	public static int maxFitTextureSize = 1000;
	public static int purchaseCount = 0;
	public static int sessionCount = 0;
	// usage counters reported to analytics and reset after each report
	public static int tryTheLookUsed = 0;
	/**
	 * Counters that stay at zero are skipped by sendAnalytics. Because people set replaces the
	 * stored property instead of adding to it, the profile keeps whatever value the most recent
	 * report with activity sent.
	 */
	public static int coinsEarned = 0;
	public static int coinsUsed = 0;
	public static int sharedInstagram = 0;
	public static int sharedPinterest = 0;
	public static int sharedOtherSocialMedia = 0;
	public static int sharedApp = 0;
	public static int findOnlineStores = 0;
	public static int findLocalStores = 0;
	public static int usedTreasureMap = 0;
	public static int findProductDetails = 0;
	public static int savedTryOns = 0;
	public static int usedPhotos = 0;
	public static int requestedCatalog = 0;
	public static int scannedCatalog = 0;
	/**
	 * sendAnalytics reports this counter under the property name brought_coins.
	 */
	public static int boughtCoins = 0;
	public static int rateApp = 0;
	public static int playApp = 0;
	public static int webPhotos = 0;
	public static int userLikes = 0;
	public static int userComments = 0;
	public static int cropImages = 0;
	public static int stContest = 0;
	public static int viewContest = 0;
	public static int currentItemIndex = 0;
	public static int currentImageIndex = 0;
	public static int smallImageIndex = 0;
	public static int exactImageIndex = 0;
	public static boolean isActive = false;
	public static boolean isMenuOn = false;
	public static TreeMap catalogMap = new TreeMap();
	public static HashMap<String, HashMap> itemMap = new HashMap<String, HashMap>();
	public static boolean isNetworkOn = true;
	public static boolean isBusy = false;
	public static boolean isSearching = false;
	public static String lastCatalogId = "";
	public static int currentItemCount = 0;
	public static String lastStyle = "";
	/**
	 * hasValidExpiry treats the empty default as not valid; any other value is checked with
	 * DateUtils.isBeforeLastDate.
	 */
	public static String expiryDate = "";
	public static int pageSize = 10;
	public static boolean isCacheEnabled = true;
	public static boolean isSaving = false;
	/**
	 * getUtmQuery returns null while this is null or empty, so this field alone decides whether
	 * any campaign query is built. clearUtmValues sets it and the four fields after it back to
	 * null.
	 */
	public static String utmSourceValue = null;
	public static String utmMediumValue = null;
	public static String utmCampaignValue = null;
	public static String utmContentValue = null;
	public static String utmTermValue = null;
	/**
	 * clearUtmValues resets this together with the utm values, but buildUtmQuery never adds it to
	 * the query.
	 */
	public static String referrerValue = null;
	public static Bitmap backgroundImage = null;
	public static Bitmap foregroundImage = null;
	public static Bitmap tryTheLookBitmap = null;
	public static Bitmap previewBitmap = null;
	public static Bitmap overlayBitmap = null;
	public static int currentBackDropResId = 0;
	public static String userMode = "default";
	public static String mode = "default";
	public static String frameType = "default";
	public static String backdropMode = "default";
	public static String catalogMode = "default";
	public static String fittingMode = "default";
	public static LatLng userLocation = null;
	public static String storeId = null;
	public static String storeName = null;
	public static String storeAddress = null;
	public static String storeSite = null;
	public static String storePromo = null;
	/**
	 * StringBuffer is synchronized, so appends from different threads do not interleave inside a
	 * single call.
	 */
	public static StringBuffer logBuffer = new StringBuffer();
	/**
	 * Because this starts as true, initAppState sets uiMode to testui on every start.
	 */
	public static boolean testUiEnabled = true;
	public static boolean showPhotoGallery = true;
	public static String lastMessage = "";
	public static String lastError = "";
	public static Date lastSyncDate = null;
	/**
	 * Replaced by publicPicturesDir in initAppState when the internal files folder is missing or
	 * cannot be written.
	 */
	public static File filesDir = null;
	/**
	 * The catalog, showcase and marker folders are all created under this folder. initAppState
	 * swaps it for publicPicturesDir when it cannot be written, so those folders move along with
	 * it.
	 */
	public static File cacheDir = null;
	public static File picturesDir = null;
	public static File publicPicturesDir = null;
	/**
	 * getDownloadedCatalogs lists this folder, so initAppState must have set it first or the
	 * listing dereferences null.
	 */
	public static File catalogDir = null;
	public static File catalogImageDir = null;
	public static File showcaseDir = null;
	public static File showcaseImageDir = null;
	public static File showcaseAlphaImageDir = null;
	public static File savedImagesDir = null;
	public static File markerImageDir = null;
	/**
	 * Upper limit for image size in bytes, kept here for code that loads images.
	 */
	public static int maxImageBytes = 1500000;
	public static long timeOut = 6000L;
	public static String currentCatalogFile = null;
	public static String currentShowcaseFile = null;
	public static String currentImageFile = null;
	public static boolean isMenuReady = true;
	public static String currentCatalogId = null;
	public static String currentShowcaseId = null;
	public static String currentItemId = null;
	public static int imageCounter = 0;
	public static int thumbnailQuality = 100;
	public static int imageQuality = 100;
	public static int maxItemCount = 300;
	public static Set pinnedItems = new HashSet();
	public static HashSet builtInCatalogs = new HashSet();
	/**
	 * getDownloadedCatalogs replaces the contents only when its scan finds at least one id;
	 * otherwise the ids found earlier stay.
	 */
	public static HashSet downloadedCatalogIds = new HashSet();
	/**
	 * Each value is a map that must hold an exp entry, a date string or the word expired.
	 * applyPendingItems fills this map from pendingItems.
	 */
	public static TreeMap<String, HashMap<String, String>> activeItems = new TreeMap<String, HashMap<String, String>>();
	/**
	 * Staging area that applyPendingItems reads from. It is cleared only when activeItems already
	 * had entries before the call.
	 */
	public static TreeMap pendingItems = new TreeMap();
	/**
	 * incrementViewCount casts each value to Long, so anything stored here must be a Long.
	 */
	public static HashMap viewCounts = new HashMap();
	public static HashMap catalogDetails = new HashMap();
	public static HashMap showcaseDetails = new HashMap();
	public static TreeMap catalogItems = new TreeMap();
	public static TreeMap showcaseItems = new TreeMap();
	public static String selectedCatalog = null;
	public static TreeMap<String, HashMap> storeMap = new TreeMap<String, HashMap>();
	public static HashMap markerMap = new HashMap();
	public static TreeMap treasureMap = new TreeMap();
	/**
	 * needsDailyRefresh reports true whenever this map is empty.
	 */
	public static TreeMap dailyItems = new TreeMap();
	public static List historyList = new ArrayList();
	public static TreeMap fitItems = new TreeMap();
	public static TreeMap likedItems = new TreeMap();
	public static HashSet purchasedItems = new HashSet();
	public static HashSet unlockedItems = new HashSet();
	public static HashSet downloadedItems = new HashSet();
	public static HashSet sampleItems = new HashSet();
	public static HashSet hiddenItems = new HashSet();
	public static HashSet newItems = new HashSet();
	public static HashSet adItems = new HashSet();
	public static TreeMap commentsMap = new TreeMap();
	/**
	 * sendAnalytics reports the getMarkedSuffix value of each key and leaves out empty results.
	 * resetCounters does not clear this map, so each report describes the whole current wish list.
	 */
	public static TreeMap<String, HashMap<String, String>> wishList = new TreeMap<String, HashMap<String, String>>();
	/**
	 * This list and the id sets down to commentsList are sent as JSON arrays by sendAnalytics and
	 * then cleared by resetCounters, so each report covers only the ids gathered since the
	 * previous one.
	 */
	public static HashSet purchaseClickedList = new HashSet();
	public static HashSet findStoresList = new HashSet();
	public static HashSet viewedDetailsList = new HashSet();
	public static HashSet sharedList = new HashSet();
	public static HashSet pinList = new HashSet();
	public static HashSet viewedCatalogs = new HashSet();
	public static HashSet commentsList = new HashSet();
	public static boolean isWishListChanged = false;
	public static Set removedItems = new HashSet();
	public static TreeMap contestEntries = new TreeMap();
	public static TreeMap contestResults = new TreeMap();
	public static HashMap imageCache = new HashMap();
	/**
	 * sendAnalytics reports the size of this set as Buy Count and its contents as buy_list, and
	 * only when it is not empty; resetCounters then clears it.
	 */
	public static HashSet buyList = new HashSet();
	public static HashSet likedList = new HashSet();
	/**
	 * When this is null, nextFeaturedEntry starts the rotation again from the first key.
	 */
	public static String currentFeaturedKey = null;
	/**
	 * nextFeaturedEntry does nothing and returns null while this map holds fewer than three
	 * entries.
	 */
	public static TreeMap featuredEntries = new TreeMap();
	public static TreeMap promoEntries = new TreeMap();
	public static String currentImagePath = null;
	public static String currentBackDrop = null;
	public static String currentBackDropImage = null;
	public static String exactBackDrop = null;
	public static String currentCustomSnapshot = null;
	public static String catalogImagePath = null;
	public static String currentItemPath = null;
	public static String fullItemQuery = null;
	public static boolean showsFullImage = false;
	public static boolean isDrag = false;
	public static Bitmap selectedRealImage = null;
	public static int bitmapWidth = 0;
	public static int bitmapHeight = 0;
	public static float moveX = 0.0F;
	public static float moveY = 0.0F;
	public static Rect cropRect = new Rect();
	public static int thumbnailWidth = 200;
	public static int thumbnailHeight = 200;
	/**
	 * Static initializers run in the order they are written, so this reads thumbnailWidth only
	 * after it is 200 and starts at 200.0. Moving this line above thumbnailWidth would make it
	 * start at 0.
	 */
	public static float scaledWidth = APSC.thumbnailWidth;
	public static float scaledHeight = APSC.thumbnailHeight;
	public static float offsetX = 0.0F;
	public static float offsetY = 0.0F;
	public static float scaleValue = 1.0F;
	public static float rotationDegrees = 0.0F;
	public static int rotationAngle = 0;
	public static String framePath = null;
	public static String frameName = null;
	public static String frameStyle = "default";
	public static Bitmap frameBitmap = null;
	public static BitmapDrawable backgroundDrawable = null;
	public static BitmapDrawable foregroundDrawable = null;
	public static BitmapDrawable overlayDrawable = null;
	public static Uri photoUri = null;
	public static BitmapDrawable previewDrawable = null;
	public static Rect previewRect = new Rect();
	public static Bitmap itemBitmap = null;
	public static Bitmap alphaBitmap = null;
	public static Bitmap smallBitmap = null;
	public static Bitmap fitBitmap = null;
	public static Bitmap maskBitmap = null;
	public static Bitmap shadowBitmap = null;
	public static Bitmap markerBitmap = null;
	public static Bitmap logoBitmap = null;
	public static Bitmap waitImage = null;
	public static int fitX = 0;
	public static int fitY = 0;
	public static int fitWidth = 0;
	public static int fitHeight = 0;
	public static int fitIndex = 0;
	public static boolean isFitVisible = false;
	public static boolean isFitSelected = false;
	public static Rect fitRect = new Rect();
	public static boolean isDragging = false;
	public static Rect dragRect = new Rect();
	public static int touchStartX = 0;
	public static int touchStartY = 0;
	public static int touchLastX = 0;
	public static int touchLastY = 0;
	public static int touchDeltaX = 0;
	public static int touchDeltaY = 0;
	public static int touchCount = 0;
	public static int touchMode = 0;
	public static String touchAction = null;
	public static int selectedFitIndex = 0;
	public static int fitItemWidth = 200;
	public static int fitItemHeight = 200;
	/**
	 * This reads fitItemWidth after it is set to 200, so it starts at 200.0; the same rule about
	 * the order of static initializers applies here.
	 */
	public static float fitScaledWidth = APSC.fitItemWidth;
	public static float fitScaledHeight = APSC.fitItemHeight;
	public static float fitOffsetX = 0.0F;
	public static float fitOffsetY = 0.0F;
	public static float fitPivotX = 0.0F;
	public static float fitPivotY = 0.0F;
	public static float fitScale = 1.0F;
	public static float fitRotation = 0.0F;
	public static boolean isFirstFit = true;
	public static float pinchScale = 1.0F;
	public static float pinchStartX = 0.0F;
	public static float pinchStartY = 0.0F;
	public static float pinchDistance = 0.0F;
	public static float pinchAngle = 0.0F;
	public static float pinchRotation = 0.0F;
	public static int newColor = -1;
	public static float dragStartX = 0.0F;
	public static float dragStartY = 0.0F;
	public static float dragEndX = 0.0F;
	public static float dragEndY = 0.0F;
	public static boolean isUpdatingItems = false;
	public static String currentFilter = null;
	public static HashMap filterMap = new HashMap();
	public static String toUser = null;
	public static String fromUser = null;
	public static String shareTitle = null;
	public static String shareText = null;
	public static String shareImage = null;
	public static String previousFeaturedKey = null;
	public static String nextFeaturedKey = null;
	public static boolean isPortrait = true;
	public static String contestMode = "default";
	public static String contestType = "default";
	public static HashMap contestMap = new HashMap();
	/**
	 * needsDailyRefresh compares this with the stamp DateUtils.refreshDateStamps returns; nothing
	 * in this class writes it.
	 */
	public static String lastRefreshDate = null;
	public static boolean isRefreshing = false;
	public static boolean isLoaded = false;
	public static String lastQuery = null;
	public static boolean showHints = true;
	public static boolean showRatePrompt = true;
	public static boolean showSharePrompt = true;
	public static String lastAction = null;
	// layout dimensions
	public static int screenWidth = 0;
	/**
	 * initAppState always puts the shorter side of the display in screenWidth and the longer side
	 * here. For example, a landscape display 1920 wide and 1080 high gives screenWidth 1080,
	 * screenHeight 1920 and orientation h.
	 */
	public static int screenHeight = 0;
	public static float screenRatio = 0.0F;
	/**
	 * Set to v when the display is taller than it is wide; otherwise, including a square display,
	 * it is set to h.
	 */
	public static String orientation = "v";
	public static int viewWidth = 0;
	public static int viewHeight = 0;
	public static int previewWidth = 300;
	public static int previewHeight = 300;
	public static int catalogWidth = 150;
	public static int catalogHeight = 150;
	public static int showcaseWidth = 150;
	public static int showcaseHeight = 150;
	public static int markerWidth = 200;
	public static int markerHeight = 200;
	/**
	 * Overwritten in initAppState from a dimension resource, then swapped with the height if
	 * needed so that the width is never the larger of the two.
	 */
	public static int fittingItemWidth = 200;
	public static int fittingItemHeight = 300;
	public static int popupWidth = 260;
	public static int popupHeight = 260;
	/**
	 * These two defaults last only while displayMetrics is null. initAppState replaces them with
	 * the minimum and maximum of the display's pixel width and height.
	 */
	public static int screenShortSide = 1280;
	public static int screenLongSide = 720;
	public static Rect screenRect = new Rect();
	public static int columnCount = 2;
	public static int imageBarItemWidth = 300;
	public static int imageBarItemHeight = 300;
	public static float alphaLevel = 0.5F;
	public static int iconWidth = 100;
	public static int iconHeight = 100;
	/**
	 * loadStrings overwrites this default with a dimension resource.
	 */
	public static int catalogItemWidth = 200;
	public static int catalogItemHeight = 200;
	public static String notificationTitle = null;
	public static String notificationText = null;
	public static boolean isNotificationShown = false;
	public static boolean notificationsEnabled = true;
	public static String skuCatalog = null;
	public static String skuItem = null;
	public static String paidSiteUrl = null;
	public static String catalogBaseUrl = null;
	public static String catalogImageUrl = null;
	public static String showcaseUrl = null;
	public static String showcaseImageUrl = null;
	public static String alphaImageUrl = null;
	public static String appLink = null;
	public static String logUri = null;
	public static String premiumBrandLogin = null;
	public static String pLink = null;
	public static String photoContestUrl = null;
	public static String lastLocation = null;
	public static double storeLatitude = 0.0;
	public static double storeLongitude = 0.0;
	public static double latitude = 0.0;
	public static double longitude = 0.0;
	/**
	 * Comma-separated list of tally keys in the order they first appeared. It is kept apart from
	 * tallies and never rebuilt from it.
	 */
	public static StringBuffer tallyKeys = new StringBuffer();
	/**
	 * Each value must be an Integer for addToTally to add to it.
	 */
	public static TreeMap tallies = new TreeMap();
	public static String mixpanelToken = null;
	/**
	 * Kept in shared preferences under DISTINCT_ID, so it stays the same across launches, unlike
	 * uuid. On the very first start it is filled from ANDROID_ID.
	 */
	public static String distinctId = null;
	public static int actionBarHeight;
	public static int activeImageId;
	public static int activeIndex;
	public static int anchorX;
	public static int anchorY;
	public static String appIdPrefix;
	public static String appNamespace;
	public static String appTag;
	public static int backgroundCenterX;
	public static int backgroundCenterY;
	public static float backgroundScale = 1.0F;
	public static float backgroundX;
	public static float backgroundY;
	public static Bitmap foregroundPhoto;
	public static Bitmap backgroundPhoto;
	public static int bitmapCounter;
	public static Bitmap scaledForegroundPhoto;
	public static Bitmap fittingRoomPhoto;
	public static int bonusClicks;
	public static int buyCount;
	public static String savedPhotoName;
	public static String overlayFileName;
	public static String snapshotPath;
	public static String cameraPhotoPath;
	public static HashMap<String, String> cachedHostMap = new HashMap<String, String>();
	public static String snapshotName;
	public static String cutoutPath;
	public static String savedPhotoPath;
	public static String cutoutName;
	public static String shownCatalog;
	public static String campaign;
	public static HashMap<String, HashMap> catalogIndex = new HashMap<String, HashMap>();
	public static HashSet<String> catalogNames = new HashSet<String>();
	public static Bitmap croppedBitmap;
	public static String currentCatalog;
	public static String currentStyle;
	public static float dampingX;
	public static float dampingY;
	public static Bitmap defaultBitmap;
	public static HashSet<String> defaultSet = new HashSet<String>();
	public static HashSet<String> defaultTags = new HashSet<String>();
	public static float elevation;
	public static float startX;
	public static float startY;
	public static float endX;
	public static float endY;
	public static Bitmap scratchBitmap;
	public static Date stampDate;
	public static boolean hasPendingSync;
	public static int widthScale;
	public static int heightScale;
	public static TreeMap<String, HashMap> imageMap = new TreeMap<String, HashMap>();
	public static boolean isAutoSave = true;
	public static boolean isLocalMode;
	public static boolean isMigrated;
	public static boolean isMuted;
	public static boolean isPremium;
	public static boolean isRotating;
	public static boolean isScaling;
	public static boolean isTouching;
	public static boolean isVisible;
	public static HashMap<String, String> catalogImageKeys = new HashMap<String, String>();
	public static int itemWidth;
	public static int itemHeight;
	public static String lastUrl;
	public static String lastVersion;
	public static HashSet<String> likedSet = new HashSet<String>();
	public static int gestureStarted;
	public static int maxEntries = 100;
	public static int maxFitItems;
	public static int minItems;
	public static HashMap<String, String> optionMap = new HashMap<String, String>();
	public static HashMap<String, String> adImageKeys = new HashMap<String, String>();
	public static ArrayList<String> pendingSet = new ArrayList<String>();
	public static BitmapDrawable photoDrawable;
	public static int pivotX;
	public static int pivotY;
	public static Bitmap placeholderBitmap;
	public static int previewCenterX;
	public static int previewCenterY;
	public static float previewLeft;
	public static float previewTop;
	public static float previewScale = 1.0F;
	public static int previewWidthPx = 300;
	public static float previewX;
	public static float previewY;
	public static int rewardClicks;
	public static Rect safeRect = new Rect();
	public static String savedImageName;
	public static String savedThumbName;
	public static float scaleX;
	public static float scaleY;
	public static double scoreValue;
	public static String selectedStoreLabel;
	public static String selectedStoreName;
	public static boolean showsTutorial;
	public static String sku;
	public static HashMap<String, Object> styleCache = new HashMap<String, Object>();
	public static String itemTitle;
	public static String itemLink;
	public static String itemImageUrl;
	public static String styleLabel;
	public static TreeMap<String, HashMap<String, Object>> styleMap = new TreeMap<String, HashMap<String, Object>>();
	public static String pageHost;
	public static int targetWidth;
	public static int targetHeight;
	public static boolean testMode;
	public static int thumbWidth;
	public static int thumbHeight;
	public static String thumbPrefix;
	public static int topMargin;
	public static Rect touchRect = new Rect();
	public static float trashBoundaryX;
	public static HashSet<String> triedSet = new HashSet<String>();
	public static int tryOnCount;
	public static HashMap<String, String> tryOnMap = new HashMap<String, String>();
	public static int soundOnCount;
	public static int soundOffCount;
	public static int minTouchY;
	public static String dayStamp;
	public static String hourStamp;
	public static String utmExtraValue;
	public static HashSet<String> viewedSet = new HashSet<String>();
	public static HashSet<String> wishSet = new HashSet<String>();
	/**
	 * applyPendingItems sets this after it replaces the active items; nothing in this class clears
	 * it.
	 */
	public static boolean itemsChanged;
	// hidden strings: declared with no value
	public static String constant01, constant02, constant03, constant04, constant05, constant07;
	public static String constant08, constant09, constant10, constant11, constant12, constant13;
	public static String constant14, constant15, constant16, constant17, constant18, constant19;
	public static String constant20, constant21, constant22, constant23, constant24, constant25;
	public static String constant26, constant27, constant28, constant29, constant30, constant31;
	public static String constant32, constant33, constant34, constant35, constant36, constant37;
	public static String constant38, constant39, constant40, constant41, constant42, constant43;
	public static String constant44, constant45, constant46, constant47, constant48, constant49;
	public static String constant50, constant51, constant52, constant53, constant54, constant55;
	/**
	 * Created when the Application object itself is constructed, which is before onCreate, so the
	 * listener gets this before loadStrings or initAppState have run.
	 */
	InventoryListener listener = new PurchaseInventoryListener(this);

	static {
		// Runs once, when the class is first initialized, before onCreate. If the native library
		// cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be
		// initialized.
		System.loadLibrary("showcase-jni");
	}

	/**
	 * Counts with Long values that start at 1; for example, three calls with the same key leave
	 * 3L. A stored value that is not a Long makes the cast throw ClassCastException, and nothing
	 * here catches it. A null key is counted like any other, because HashMap accepts it.
	 */
	public static void incrementViewCount(String key) {
		if (viewCounts.size() >= 1 && viewCounts.containsKey(key)) {
			long count = (Long) viewCounts.get(key);
			viewCounts.put(key, count + 1L);
		} else {
			viewCounts.put(key, 1L);
		}
	}

	// adds to the tally of a key and remembers new keys in a comma separated list
	public static void addToTally(String key, int amount) {
		// A null or empty key is ignored. Otherwise the first call stores the amount as it is and
		// later calls add to it; for example, adding 2 and then 3 to one key leaves 5. Any
		// exception, such as a stored value that is not an Integer, is caught and ignored, and
		// that tally keeps its old value.
		if (!TextUtils.isEmpty(key)) {
			try {
				if (!tallies.isEmpty() && tallies.containsKey(key)) {
					int total = ((Integer) tallies.get(key)).intValue() + amount;
					tallies.put(key, total);
				} else {
					// The key list is checked separately because it is not rebuilt from tallies; a
					// key that is gone from tallies but still in the list is not added to the list
					// again.
					tallies.put(key, amount);
					// Putting commas around both the list and the key means only whole entries
					// match. With the list red,blue, the key blu is searched as ,blu, inside
					// ,red,blue,, does not match blue and gets appended.
					if (("," + tallyKeys + ",").indexOf("," + key + ",") < 0) {
						if (tallyKeys.length() == 0) {
							tallyKeys.append(key);
						} else {
							tallyKeys.append(",");
							tallyKeys.append(key);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// purchases are accepted without further checks
	public static boolean verifyPurchase(Purchase purchase) {
		return true;
	}

	/**
	 * After this call getUtmQuery returns null until utmSourceValue is set again.
	 */
	public static void clearUtmValues() {
		utmSourceValue = null;
		utmMediumValue = null;
		utmCampaignValue = null;
		utmContentValue = null;
		utmTermValue = null;
		referrerValue = null;
	}

	/**
	 * Pushes the usage figures to the Mixpanel people profile with set, which replaces each
	 * property, then flushes and calls resetCounters. Each call therefore reports only what
	 * happened since the previous call, and the counts are lost if the flush does not get them out
	 * before the next call overwrites them.
	 */
	public static void sendAnalytics() {
		if (!buyList.isEmpty()) {
			mixpanel.getPeople().set("Buy Count", buyList.size());
			mixpanel.getPeople().set("buy_list", new JSONArray(buyList));
		}
		// Play Count is always set to the fixed value 1.0, not to a running total.
		mixpanel.getPeople().set("Play Count", 1.0);
		if (isUpgraded) {
			mixpanel.getPeople().set("trythelook_upgrade", "yes");
		} else {
			mixpanel.getPeople().set("trythelook_upgrade", "no");
		}
		if (coinsEarned > 0) {
			mixpanel.getPeople().set("coins_earned", coinsEarned);
		}
		if (coinsUsed > 0) {
			mixpanel.getPeople().set("coins_used", coinsUsed);
		}
		if (boughtCoins > 0) {
			mixpanel.getPeople().set("brought_coins", boughtCoins);
		}
		if (tryTheLookUsed > 0) {
			mixpanel.getPeople().set("trythelook_used", tryTheLookUsed);
		}
		if (sharedApp > 0) {
			mixpanel.getPeople().set("shared_app", sharedApp);
		}
		if (rateApp > 0) {
			mixpanel.getPeople().set("rate_app", rateApp);
		}
		if (requestedCatalog > 0) {
			mixpanel.getPeople().set("requested_catalog", requestedCatalog);
		}
		if (scannedCatalog > 0) {
			mixpanel.getPeople().set("scanned_catalog", scannedCatalog);
		}
		if (playApp > 0) {
			mixpanel.getPeople().set("play_app", playApp);
		}
		if (sharedInstagram > 0) {
			mixpanel.getPeople().set("shared_instagram", sharedInstagram);
		}
		if (sharedPinterest > 0) {
			mixpanel.getPeople().set("shared_pinterest", sharedPinterest);
		}
		if (sharedOtherSocialMedia > 0) {
			mixpanel.getPeople().set("shared_othersocialmedia", sharedOtherSocialMedia);
		}
		if (savedTryOns > 0) {
			mixpanel.getPeople().set("saved_tryons", savedTryOns);
		}
		if (usedPhotos > 0) {
			mixpanel.getPeople().set("used_photos", usedPhotos);
		}
		if (webPhotos > 0) {
			mixpanel.getPeople().set("web_photos", webPhotos);
		}
		if (cropImages > 0) {
			mixpanel.getPeople().set("crop_images", cropImages);
		}
		if (userLikes > 0) {
			mixpanel.getPeople().set("user_likes", userLikes);
		}
		if (userComments > 0) {
			mixpanel.getPeople().set("user_comments", userComments);
		}
		if (findOnlineStores > 0) {
			mixpanel.getPeople().set("find_onlinestores", findOnlineStores);
		}
		if (findLocalStores > 0) {
			mixpanel.getPeople().set("find_localstores", findLocalStores);
		}
		if (usedTreasureMap > 0) {
			mixpanel.getPeople().set("used_treasuremap", usedTreasureMap);
		}
		if (findProductDetails > 0) {
			mixpanel.getPeople().set("find_productdetails", findProductDetails);
		}
		if (viewContest > 0) {
			mixpanel.getPeople().set("viewcontest", viewContest);
		}
		if (stContest > 0) {
			mixpanel.getPeople().set("stcontest", stContest);
		}
		if (wishList.size() > 0) {
			// A new array is built from the whole wish list on every report, because resetCounters
			// never clears wishList.
			JSONArray array = new JSONArray();
			for (String key : wishList.keySet()) {
				String itemName = PathUtils.getMarkedSuffix(key);
				if (!TextUtils.isEmpty(itemName)) {
					array.put(itemName);
				}
			}
			mixpanel.getPeople().set("wish_list", array);
		}
		if (viewedDetailsList.size() > 0) {
			mixpanel.getPeople().set("viewed_details_list", new JSONArray(viewedDetailsList));
		}
		if (pinList.size() > 0) {
			mixpanel.getPeople().set("pin_list", new JSONArray(pinList));
		}
		if (sharedList.size() > 0) {
			mixpanel.getPeople().set("shared_list", new JSONArray(sharedList));
		}
		if (purchaseClickedList.size() > 0) {
			mixpanel.getPeople().set("purchase_clicked_list", new JSONArray(purchaseClickedList));
		}
		if (findStoresList.size() > 0) {
			mixpanel.getPeople().set("findstores_list", new JSONArray(findStoresList));
		}
		if (viewedCatalogs.size() > 0) {
			mixpanel.getPeople().set("viewed_catalogs", new JSONArray(viewedCatalogs));
		}
		if (commentsList.size() > 0) {
			mixpanel.getPeople().set("comments_list", new JSONArray(commentsList));
		}
		// A position where either coordinate is exactly 0.0 is treated as unset and skipped.
		// append adds to the location_list property instead of replacing it, so each report adds
		// one string; for example, 40.5 and -3.25 give 40.5_-3.25.
		if (latitude != 0.0 && longitude != 0.0) {
			String location = new StringBuilder(String.valueOf(latitude)).append("_").append(longitude).toString();
			mixpanel.getPeople().append("location_list", location);
		}
		// Flushing happens before resetCounters, so the values are queued while the counters still
		// hold them.
		mixpanel.flush();
		resetCounters();
	}

	/**
	 * An empty expiryDate is never valid; any other value is valid only when
	 * DateUtils.isBeforeLastDate returns false for it.
	 */
	public static boolean hasValidExpiry() {
		return !TextUtils.isEmpty(expiryDate) && !DateUtils.isBeforeLastDate(expiryDate);
	}

	// collects the ids of catalog files stored in the catalog directory
	public static HashSet getDownloadedCatalogs() {
		// Only file names that start with Constants.CATALOG_FILE_PREFIX and end with
		// Constants.DATA_FILE_EXTENSION are counted. The id runs from one character past the end
		// of the prefix up to the last dot, so with a prefix of 7 characters the id starts at
		// index 8.
		HashSet set = new HashSet();
		File[] files = catalogDir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (name.startsWith(Constants.CATALOG_FILE_PREFIX) && name.endsWith(Constants.DATA_FILE_EXTENSION)) {
				set.add(name.substring(Constants.CATALOG_FILE_PREFIX.length() + 1, name.lastIndexOf(".")));
			}
		}
		// When the scan finds nothing, the shared set keeps what it held before and is returned as
		// it is. The caller gets the static set itself, so changes made through it change
		// downloadedCatalogIds.
		if (set != null && set.size() >= 1) {
			downloadedCatalogIds.clear();
			downloadedCatalogIds.addAll(set);
		}
		return downloadedCatalogIds;
	}

	/**
	 * Returns true when there are no daily items, when no refresh date has been recorded, or when
	 * the recorded date differs from the current stamp. This method does not update
	 * lastRefreshDate.
	 */
	public static boolean needsDailyRefresh() {
		return dailyItems == null || dailyItems.size() < 1 || lastRefreshDate == null
				|| !lastRefreshDate.equals(DateUtils.refreshDateStamps());
	}

	public static boolean isSupported() {
		return true;
	}

	// steps through the featured entries in key order, wrapping around at the end
	public static HashMap nextFeaturedEntry() {
		HashMap map;
		// With fewer than three entries it returns null and leaves every featured key unchanged.
		if (featuredEntries != null && featuredEntries.size() >= 3) {
			// The first call, or any call after currentFeaturedKey has been reset to null, shows
			// the first key in sort order.
			if (currentFeaturedKey == null) {
				currentFeaturedKey = (String) featuredEntries.firstKey();
				nextFeaturedKey = (String) featuredEntries.higherKey(currentFeaturedKey);
			} else {
				previousFeaturedKey = currentFeaturedKey;
				// Moves one key forward in sort order and wraps back to the start. With keys A, B
				// and C, calls return A, B, C and then A again, because higherKey of C is null;
				// while C is current, nextFeaturedKey becomes A.
				currentFeaturedKey = (String) featuredEntries.higherKey(previousFeaturedKey);
				if (currentFeaturedKey == null) {
					currentFeaturedKey = (String) featuredEntries.firstKey();
					nextFeaturedKey = (String) featuredEntries.higherKey(currentFeaturedKey);
				}
				nextFeaturedKey = (String) featuredEntries.higherKey(currentFeaturedKey);
				if (nextFeaturedKey == null) {
					nextFeaturedKey = (String) featuredEntries.firstKey();
				}
			}
			// Every entry this method returns also adds one to its view count in viewCounts.
			incrementViewCount(currentFeaturedKey);
			map = (HashMap) featuredEntries.get(currentFeaturedKey);
		} else {
			map = null;
		}
		return map;
	}

	// moves the pending entries that have not expired into the active entries
	public static synchronized void applyPendingItems() {
		// Static synchronized, so calls lock on APSC.class and never overlap. isUpdatingItems
		// stays true while the maps are being changed.
		if (pendingItems != null && pendingItems.size() >= 1) {
			try {
				isUpdatingItems = true;
				// When activeItems is empty, the valid pending entries are copied straight in and
				// the method returns early. In that case pendingItems is not cleared and
				// itemsChanged is not set.
				if (activeItems == null || activeItems.size() < 1) {
					for (String key : (Set<String>) pendingItems.keySet()) {
						String expiry = (String) ((HashMap) pendingItems.get(key)).get("exp");
						// An entry is kept only if its exp string is not the word expired and
						// DateUtils.isBeforeLastDate returns false for it. A missing exp value is
						// null, and calling equals on it throws a NullPointerException, which the
						// catch below handles.
						if (!expiry.equals("expired") && !DateUtils.isBeforeLastDate(expiry)) {
							activeItems.put(key, (HashMap) pendingItems.get(key));
						}
					}
					isUpdatingItems = false;
					return;
				}
				// When activeItems already has entries, the valid entries are first collected in a
				// temporary map, so activeItems is replaced by a single clear and putAll. Active
				// entries that are not in pendingItems are dropped.
				TreeMap map = new TreeMap();
				for (String key : (Set<String>) pendingItems.keySet()) {
					String expiry = (String) ((HashMap) pendingItems.get(key)).get("exp");
					if (!expiry.equals("expired") && !DateUtils.isBeforeLastDate(expiry)) {
						map.put(key, (HashMap) pendingItems.get(key));
					}
				}
				activeItems.clear();
				activeItems.putAll(map);
				map.clear();
				pendingItems.clear();
				itemsChanged = true;
			} catch (Exception e) {
				// Any exception thrown while filtering in this branch happens before
				// activeItems.clear, so the active entries stay as they were.
				Logger.logErrorMessage("DrasaVia6", e.toString());
			}
			// The flag is reset after the catch, so it goes back to false even when the update
			// failed.
			isUpdatingItems = false;
		} else {
			isUpdatingItems = false;
		}
	}

	/**
	 * This is the only place that checks for a source value; with a non-empty one, the fallbacks
	 * in buildUtmQuery still fill in the medium and campaign.
	 */
	public static String getUtmQuery() {
		return TextUtils.isEmpty(utmSourceValue) ? null : buildUtmQuery();
	}

	/**
	 * Builds source=value&medium=value_name&campaign=value from the names loaded by loadStrings,
	 * where name is drasaViaName. Content and term are added only when set. For example, source
	 * news, medium email and no campaign give the source news, the medium email followed by an
	 * underscore and drasaViaName, and appShortName as the campaign. Values are appended as they
	 * are stored, without URL encoding.
	 */
	public static String buildUtmQuery() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(utmSource);
		buffer.append("=");
		if (!TextUtils.isEmpty(utmSourceValue)) {
			buffer.append(utmSourceValue);
		} else {
			buffer.append(drasaViaName);
		}
		buffer.append("&");
		buffer.append(utmMedium);
		buffer.append("=");
		if (!TextUtils.isEmpty(utmMediumValue)) {
			buffer.append(utmMediumValue);
			buffer.append("_");
			buffer.append(drasaViaName);
		} else {
			buffer.append(drasaViaName);
		}
		buffer.append("&");
		buffer.append(utmCampaign);
		buffer.append("=");
		if (!TextUtils.isEmpty(utmCampaignValue)) {
			buffer.append(utmCampaignValue);
		} else {
			buffer.append(appShortName);
		}
		if (!TextUtils.isEmpty(utmContentValue)) {
			buffer.append("&");
			buffer.append(utmContent);
			buffer.append("=");
			buffer.append(utmContentValue);
		}
		if (!TextUtils.isEmpty(utmTermValue)) {
			buffer.append("&");
			buffer.append(utmTerm);
			buffer.append("=");
			buffer.append(utmTermValue);
		}
		return buffer.toString();
	}

	/**
	 * Reads the preferences file named by a string resource. On the first start it stores the
	 * Android id under DISTINCT_ID with commit, which writes synchronously, so later launches get
	 * the same id from the file.
	 */
	private String loadDistinctId() {
		SharedPreferences shared = getSharedPreferences(getResources()
				.getString(R.string.showcasepreferences), Context.MODE_PRIVATE);
		distinctId = shared.getString("DISTINCT_ID", null);
		if (TextUtils.isEmpty(distinctId)) {
			distinctId = readAndroidId();
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("DISTINCT_ID", distinctId);
			editor.commit();
		}
		return distinctId;
	}

	private String readAndroidId() {
		// The literal android_id is the key of the Settings.Secure.ANDROID_ID setting, a
		// per-device id string.
		return Settings.Secure.getString(getContentResolver(), "android_id");
	}

	/**
	 * Writes the upgrade flag, tryOnCount as numClicks and tryTheLookUsed as numTryOns, using
	 * commit. onTerminate calls this before sendAnalytics because resetCounters sets
	 * tryTheLookUsed back to zero; saving afterwards would store 0.
	 */
	final void savePreferences() {
		SharedPreferences.Editor editor = getSharedPreferences(getResources()
				.getString(R.string.showcasepreferences), Context.MODE_PRIVATE).edit();
		editor.putBoolean(ttlUpgradeKey, isUpgraded);
		editor.putInt("numClicks", tryOnCount);
		editor.putInt("numTryOns", tryTheLookUsed);
		if (!TextUtils.isEmpty(userDomain)) {
			editor.putString(emailKey, userDomain);
		}
		editor.commit();
	}

	/**
	 * Zeroes every reported counter and clears the per-period id lists. wishList, likedList,
	 * tallies and viewCounts are left as they are.
	 */
	private static void resetCounters() {
		tryTheLookUsed = 0;
		coinsEarned = 0;
		coinsUsed = 0;
		sharedInstagram = 0;
		sharedPinterest = 0;
		sharedOtherSocialMedia = 0;
		sharedApp = 0;
		findOnlineStores = 0;
		findLocalStores = 0;
		usedTreasureMap = 0;
		findProductDetails = 0;
		savedTryOns = 0;
		usedPhotos = 0;
		requestedCatalog = 0;
		scannedCatalog = 0;
		boughtCoins = 0;
		rateApp = 0;
		playApp = 0;
		webPhotos = 0;
		userLikes = 0;
		userComments = 0;
		cropImages = 0;
		stContest = 0;
		viewContest = 0;
		buyList.clear();
		viewedDetailsList.clear();
		pinList.clear();
		sharedList.clear();
		purchaseClickedList.clear();
		findStoresList.clear();
		viewedCatalogs.clear();
		commentsList.clear();
	}

	/**
	 * Called first in onCreate so that every key, label and URL field is filled before
	 * initAppState or any screen reads them.
	 */
	public void loadStrings() {
		skuCatalog = getResources().getString(R.string.sku_catalog);
		skuItem = getResources().getString(R.string.sku_item);
		paidSiteUrl = getResources().getString(R.string.paidsiteurl);
		catalogBaseUrl = getResources().getString(R.string.catalogbaseurl);
		catalogImageUrl = getResources().getString(R.string.catalogimageurl);
		showcaseUrl = getResources().getString(R.string.showcaseurl);
		showcaseImageUrl = getResources().getString(R.string.showcaseimageurl);
		alphaImageUrl = getResources().getString(R.string.alphaimageurl);
		appLink = getResources().getString(R.string.applink);
		logUri = getResources().getString(R.string.loguri);
		asFileExtension = getResources().getString(R.string.asfileextension);
		jpegSuffix = getResources().getString(R.string.jpegfilesuffix);
		pngSuffix = getResources().getString(R.string.pngfilesuffix);
		snParam = getResources().getString(R.string.sn);
		downloadedCatalogs = getResources().getString(R.string.downloadedcatalogs);
		regParam = getResources().getString(R.string.reg);
		refParam = getResources().getString(R.string.ref);
		appShortName = getResources().getString(R.string.app_shortname);
		catImgPrefix = getResources().getString(R.string.catimgprefix);
		drasaViaName = getResources().getString(R.string.drasavia);
		fitLabel = getResources().getString(R.string.fit);
		fitDot = getResources().getString(R.string.fitdot);
		fitLine = getResources().getString(R.string.fitline);
		imageType = getResources().getString(R.string.imagetype);
		scDot = getResources().getString(R.string.scdot);
		scLine = getResources().getString(R.string.scline);
		fitImagePath = getResources().getString(R.string.fitimagepath);
		imageLabel = getResources().getString(R.string.image);
		showcaseLabel = getResources().getString(R.string.showcase);
		catalogLabel = getResources().getString(R.string.catalog);
		catalogLocal = getResources().getString(R.string.cataloglocal);
		catalogAsset = getResources().getString(R.string.catalogasset);
		catalogRemote = getResources().getString(R.string.catalogremote);
		catalogRemoteAd = getResources().getString(R.string.catalogremotead);
		showcaseLocal = getResources().getString(R.string.showcaselocal);
		showcaseAssetDir = getResources().getString(R.string.showcase_asset);
		showcaseRemote = getResources().getString(R.string.showcaseremote);
		showcaseAsset = getResources().getString(R.string.showcaseasset);
		fitCatalog = getResources().getString(R.string.fitcatalog);
		fitDotShow = getResources().getString(R.string.fitdotshow);
		fitLineShow = getResources().getString(R.string.fitlineshow);
		sampleCatalog = getResources().getString(R.string.samplecatalog);
		showcaseType = getResources().getString(R.string.showcasetype);
		treasureBox = getResources().getString(R.string.treasurebox);
		fitTreasureBox = getResources().getString(R.string.fittreasurebox);
		fitTreasureMarkers = getResources().getString(R.string.fittreasuremarkers);
		ttlFitTreasures = getResources().getString(R.string.ttlfittreasures);
		browseLabel = getResources().getString(R.string.browse);
		pickItemLabel = getResources().getString(R.string.pickitem);
		treasuresLabel = getResources().getString(R.string.treasures);
		fitTreasuresLabel = getResources().getString(R.string.fittreasures);
		jpgFitImagePrefix = getResources().getString(R.string.jpgfitimageprefix);
		smallImagePrefix = getResources().getString(R.string.smallimageprefix);
		alphaImagePrefix = getResources().getString(R.string.alphaimageprefix);
		separator = getResources().getString(R.string.sep);
		pathSeparator = getResources().getString(R.string.psep);
		passwordKey = getResources().getString(R.string.password);
		isMemberKey = getResources().getString(R.string.ismember);
		userNameKey = getResources().getString(R.string._username);
		emailKey = getResources().getString(R.string._email);
		webPrefix = getResources().getString(R.string.webprefix);
		userBackgroundImage = getResources().getString(R.string.userbkgdimg);
		userForegroundImage = getResources().getString(R.string.userfkgdimg);
		tryTheLookImage = getResources().getString(R.string.trythelookimg);
		sampleIndex = getResources().getString(R.string.sample_index);
		sampleImagePrefix = getResources().getString(R.string.sample_image_prefix);
		allLabel = getResources().getString(R.string.all);
		allAdLabel = getResources().getString(R.string.all_ad);
		pinsLabel = getResources().getString(R.string.pins);
		coinsKey = getResources().getString(R.string.coins);
		ttlUpgradeKey = getResources().getString(R.string.ttlupgrade);
		drasaViaStore = getResources().getString(R.string.drasavia_store);
		storeKey = getResources().getString(R.string.store);
		storeIdKey = getResources().getString(R.string.storeid);
		storesKey = getResources().getString(R.string.stores);
		storeNameKey = getResources().getString(R.string.storename);
		storeAddressKey = getResources().getString(R.string.storeaddress);
		longitudeKey = getResources().getString(R.string.longitude);
		latitudeKey = getResources().getString(R.string.latitude);
		storeSiteKey = getResources().getString(R.string.storesite);
		markerKey = getResources().getString(R.string.marker);
		storePromoKey = getResources().getString(R.string.storepromo);
		dotComSuffix = getResources().getString(R.string.dotcomsuffix);
		catImgPrefix = getResources().getString(R.string.catimgprefix);
		drasaViaName = getResources().getString(R.string.drasavia);
		androidApp = getResources().getString(R.string.androidapp);
		utmSource = getResources().getString(R.string.utmsource);
		utmMedium = getResources().getString(R.string.utmmedium);
		utmCampaign = getResources().getString(R.string.utmcampaign);
		utmContent = getResources().getString(R.string.utmcontent);
		utmTerm = getResources().getString(R.string.utmterm);
		pLink = getResources().getString(R.string.plink);
		photoContestUrl = getResources().getString(R.string.photocontesturl);
		webPrefixIndex = getResources().getString(R.string.webprefixindex);
		shareAppIntro = getResources().getString(R.string.shareappintro);
		premiumBrandLogin = getResources().getString(R.string.premiumbrandlogin);
		// getDimensionPixelSize rounds to whole pixels, whereas initAppState converts its
		// dimensions with an int cast that truncates; for example, 150.6 px becomes 151 here but
		// 150 there.
		catalogItemWidth = getResources().getDimensionPixelSize(R.dimen.catalog_item_width);
		catalogItemHeight = getResources().getDimensionPixelSize(R.dimen.catalog_item_height);
	}

	/**
	 * Order matters here: packageName is set before it names the Pictures folder, cacheDir is
	 * settled before the catalog folders are built under it, and mixpanel exists before
	 * registerFirstView uses it.
	 */
	public void initAppState() {
		packageName = getPackageName();
		// A new random value on every start; distinctId on the next line is the one that lasts
		// across launches.
		uuid = UUID.randomUUID().toString();
		filesDir = getFilesDir();
		cacheDir = getCacheDir();
		versionCode = getResources().getString(R.string.versioncode);
		APSC.distinctId = loadDistinctId();
		DateUtils.refreshDateStamps();
		// The int cast drops the fraction of the pixel size; for example, 300.75 becomes 300.
		imageBarItemWidth = (int) getResources().getDimension(R.dimen.imagebar_item_width);
		imageBarItemHeight = (int) getResources().getDimension(R.dimen.imagebar_item_height);
		APSC.fittingItemWidth = (int) getResources().getDimension(R.dimen.fitting_item_width);
		fittingItemHeight = (int) getResources().getDimension(R.dimen.fitting_item_height);
		Context applicationContext = getApplicationContext();
		// read display metrics
		displayMetrics = applicationContext.getResources().getDisplayMetrics();
		// When the metrics are null, the screen sizes keep their declared defaults and the fitting
		// item sizes are not swapped.
		if (displayMetrics != null) {
			if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
				orientation = "v";
				screenWidth = displayMetrics.widthPixels;
				screenHeight = displayMetrics.heightPixels;
			} else {
				orientation = "h";
				screenWidth = displayMetrics.heightPixels;
				screenHeight = displayMetrics.widthPixels;
			}
			// For example, a display 1080 wide and 1920 high gives screenShortSide 1080 and
			// screenLongSide 1920, whatever the orientation.
			screenShortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
			screenLongSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
			// keep the fitting item width the smaller side
			if (APSC.fittingItemWidth > fittingItemHeight) {
				// For example, dimensions of 300 wide and 200 high become a width of 200 and a
				// height of 300.
				int width = APSC.fittingItemWidth;
				APSC.fittingItemWidth = fittingItemHeight;
				fittingItemHeight = width;
			}
		}
		// getExternalFilesDir returns null when shared storage is not available. Only then does
		// the code fall back to the public Pictures folder, and only while the storage state is
		// mounted.
		File externalFilesDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (externalFilesDir != null) {
			picturesDir = externalFilesDir;
			// The folder is created when it is not a directory or cannot be entered; mkdirs
			// reports failure by returning false, not by throwing.
			if ((!picturesDir.isDirectory() || !picturesDir.canExecute()) && !picturesDir.mkdirs()) {
				picturesDir.exists();
			}
		} else if ("mounted".equals(Environment.getExternalStorageState())) {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), packageName);
			if (file != null) {
				picturesDir = file;
				if (!picturesDir.mkdirs()) {
					picturesDir.exists();
				}
			}
		}
		// Worked out separately from picturesDir. If its folder cannot be created and does not
		// exist, picturesDir is used in its place. If storage is not mounted, it keeps its earlier
		// value, which is null on the first start.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), packageName);
			if (file != null) {
				publicPicturesDir = file;
				if (!publicPicturesDir.mkdirs() && !publicPicturesDir.exists()) {
					publicPicturesDir = picturesDir;
				}
			}
		}
		// fall back to the public pictures directory when the internal ones are not writable
		if (filesDir == null || !filesDir.exists() || !filesDir.canWrite()) {
			filesDir = publicPicturesDir;
		}
		if (cacheDir == null || !cacheDir.exists() || !cacheDir.canWrite()) {
			cacheDir = publicPicturesDir;
		}
		// All folder names come from resources and sit under cacheDir. Files in the app cache
		// folder can be deleted by the system when storage runs low, so downloaded catalogs there
		// may disappear.
		catalogDir = new File(cacheDir, getResources().getString(R.string.catalogdir));
		catalogImageDir = new File(cacheDir, getResources().getString(R.string.catalogimagedir));
		showcaseDir = new File(cacheDir, getResources().getString(R.string.showcasedir));
		showcaseImageDir = new File(cacheDir, getResources().getString(R.string.showcaseimagedir));
		showcaseAlphaImageDir = new File(cacheDir, getResources().getString(R.string.showcasealphaimagedir));
		markerImageDir = new File(cacheDir, getResources().getString(R.string.markerimagedir));
		// Saved images go to the public Pictures folder chosen above, not to cacheDir.
		savedImagesDir = publicPicturesDir;
		// File.mkdirs returns false on failure instead of throwing, so this catch only handles
		// exceptions such as a SecurityException.
		try {
			catalogDir.mkdirs();
			catalogImageDir.mkdirs();
			showcaseDir.mkdirs();
			showcaseImageDir.mkdirs();
			showcaseAlphaImageDir.mkdirs();
			markerImageDir.mkdirs();
		} catch (Exception e) {
			Logger.logErrorMessage("ShowcaseApp", "Error in creating file directory");
		}
		if (testUiEnabled) {
			uiMode = "testui";
		}
		// Filled only while empty, so a repeated call does not add the defaults again, and entries
		// added elsewhere are kept.
		if (builtInCatalogs.isEmpty()) {
			builtInCatalogs.add(Constants.DEFAULT_CATALOG);
			builtInCatalogs.add(Constants.SAMPLE_CATALOG);
			for (String catalog : Constants.BUNDLED_CATALOGS) {
				builtInCatalogs.add(catalog);
			}
		}
		waitImage = BitmapFactory.decodeResource(getResources(), R.drawable.showcase_wait);
		String publicKey = getResources().getString(R.string.base64publickey);
		// The billing helper gets the public key string from resources, and its setup result goes
		// to a SetupFinishedListener bound to this application.
		billingHelper = new BillingHelper(this, publicKey);
		billingHelper.enableDebugLogging(false);
		billingHelper.startSetup(new SetupFinishedListener(this));
		mixpanelToken = getResources().getString(R.string.mixpaneltoken);
		String distinctId = APSC.distinctId;
		// getInstance returns the client for this token; identify on both the events and the
		// people profile makes the later people set calls in sendAnalytics go to this device's
		// distinct id.
		mixpanel = MixpanelAPI.getInstance(this, mixpanelToken);
		mixpanel.identify(distinctId);
		mixpanel.getPeople().identify(distinctId);
		registerFirstView();
	}

	/**
	 * Super properties are attached to every event tracked afterwards. The values come from the
	 * time of this call, and initAppState calls it on every start.
	 */
	public void registerFirstView() {
		long hours = DateUtils.getHoursSinceEpoch();
		int hour = DateUtils.getCurrentHour();
		try {
			JSONObject properties = new JSONObject();
			properties.put("first viewed on", hours);
			properties.put("first viewed on hour of the day", hour);
			// An empty domain is sent as the text (unknown) so that the property is always
			// present.
			if (!TextUtils.isEmpty(userDomain)) {
				properties.put("user domain", userDomain);
			} else {
				properties.put("user domain", "(unknown)");
			}
			mixpanel.registerSuperProperties(properties);
		} catch (JSONException e) {
			Logger.logErrorMessage("ShowcaseApp", "Could not encode hour first viewed as JSON");
		}
	}

	/**
	 * loadStrings must run before initAppState, because the fields it fills are read by code that
	 * runs after startup.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		loadStrings();
		initAppState();
	}

	/**
	 * Saves the preferences before sendAnalytics resets the counters. The billing helper is
	 * disposed and set to null, so any later use has to check it for null.
	 */
	@Override
	public void onTerminate() {
		savePreferences();
		sendAnalytics();
		mixpanel.flush();
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		super.onTerminate();
	}
}
