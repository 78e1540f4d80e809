/*
 * Loads a catalog's data file from APSC.showcaseDir into the shared APSC item maps. Both
 * loadDataSet and switchDataSet build the file name from the catalog name and call readDataFile to
 * parse it into APSC.pendingItems. They copy a non-empty result into APSC.activeItems, then record
 * the catalog in APSC.lastVersion and APSC.catalogNames. loadDataSet first calls
 * CatalogLoader.loadShowcase when the file is absent, while switchDataSet only uses a file already
 * present. readDataFile turns the line-based JSON into a TreeMap from ad id to that ad's fields,
 * and returns null on any failure.
 */
package com.drasavia.showcase;

import android.content.Context;
import android.text.TextUtils;

import com.drasavia.catalog.CatalogLoader;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DataSetLoader
{
    /**
     * Returns true whenever the file was read without error, even if it held no ads. In that case
     * activeItems keeps the previous catalog's items while lastVersion already names the new one.
     */
    public static boolean loadDataSet(Context ctx, String catName)
    {
        boolean retVal = false;
        
        // Null names and names shorter than two characters are rejected before any file access, so
        // no shared state is touched.
        if (catName == null || catName.length() < 2)
            return false;
        
        // The file name is the catalog's tag value plus the data extension, and readDataFile looks
        // it up again in showcaseDir under the same name.
        String dataFileName = PathUtils.getCatalogTagValue(catName) + Constants.DATA_FILE_EXTENSION;
        
        File f = new File(APSC.showcaseDir, dataFileName);
        if (!f.exists())
        {
            // When the file is missing, CatalogLoader.loadShowcase is called and the existence
            // check is repeated below to see whether the file is now present.
            CatalogLoader.loadShowcase(ctx);
        }
        
        // A file that is still missing leaves every APSC field unchanged and yields false.
        if (!f.exists())
        {
            Logger.logErrorMessage("DrasaVia", "Data file does not exist.");
        }
        else
        {
            // The old map is emptied in place, so anyone still holding it sees it empty. If the
            // read fails, pendingItems becomes null and activeItems keeps its previous contents.
            if (APSC.pendingItems != null)
                APSC.pendingItems.clear();
            APSC.pendingItems = readDataFile(ctx, dataFileName);
            
            if (APSC.pendingItems != null)
            {

                // An empty result leaves activeItems untouched, so the previous items stay in it.
                if (APSC.pendingItems != null && APSC.pendingItems.size() > 0)
                {
                    // activeItems is cleared and refilled in place instead of being replaced, so
                    // code holding a reference to it sees the new items.
                    APSC.activeItems.clear();
                    APSC.activeItems.putAll(APSC.pendingItems);
                }

                // Unlike switchDataSet, catName is added to catalogNames without first checking
                // whether it is already there.
                APSC.lastVersion = catName;
                APSC.catalogNames.add(catName);
            
                retVal = true;
            }
        }
        
        return retVal;
    }

    /**
     * Switches only to a file already in showcaseDir, with no download attempt. On a failed or
     * empty read, pendingItems has already been replaced, while activeItems and lastVersion keep
     * the previous catalog.
     */
    public static boolean switchDataSet(Context ctx, String catName)
    {
        if (catName == null || catName.length() < 2)
            return false;

        String dataFileName = PathUtils.getCatalogTagValue(catName) + Constants.DATA_FILE_EXTENSION;

        File f = new File(APSC.showcaseDir, dataFileName);
        // Unlike loadDataSet, an unreadable file is also rejected here, before pendingItems is
        // touched.
        if (!f.exists() || !f.canRead())
        {
            return false;
        }

        if (APSC.pendingItems != null)
            APSC.pendingItems.clear();
        APSC.pendingItems = readDataFile(ctx, dataFileName);
        
        // An empty or failed read returns false here, where loadDataSet would return true for an
        // empty one.
        if (APSC.pendingItems == null || APSC.pendingItems.size() < 1)
        {
            return false;
        }

        if (APSC.pendingItems != null && APSC.pendingItems.size() > 0)
        {
            APSC.activeItems.clear();
            APSC.activeItems.putAll(APSC.pendingItems);
        }

        // catName is added only once, and not at all if catalogNames is null.
        if (APSC.catalogNames != null && !APSC.catalogNames.contains(catName))
            APSC.catalogNames.add(catName);
        
        APSC.lastVersion = catName;

        return true;
    }
    
    /**
     * Returns a raw TreeMap keyed by ad id, so entries iterate in string order of the ids. Each
     * value is a HashMap<String, Object> holding only the fields present in the file, plus apath.
     * Returns null if the file is missing or unreadable, or if any line fails to parse.
     */
    public static TreeMap readDataFile(Context ctx, String fname)
    {
        TreeMap dataMap = null;
        
        FileInputStream is = null;
        InputStreamReader irs = null;
        BufferedReader br = null;
        
        File f = new File(APSC.showcaseDir, fname);
        if (f.exists() && f.canRead())
        {
            dataMap = new TreeMap();

            try
            {
                is = new FileInputStream(f);
                irs = new InputStreamReader(is);
                br = new BufferedReader(irs);

                // Each line holds one or more JSON objects, merged by ad id
                String si = null;
                while ((si = br.readLine()) != null)
                {
                    // Each tokener covers just one line, so a JSON object split over two lines
                    // fails to parse and the whole read returns null.
                    JSONTokener styleTokener = new JSONTokener(si);

                    while (styleTokener.more())
                    {
                        // A top-level value that is not an object fails this cast and likewise
                        // aborts the read.
                        JSONObject styleObj = (JSONObject) styleTokener.nextValue();
                        // Every object needs an adid; getString throws when it is missing, and the
                        // whole map is discarded.
                        String adid = styleObj.getString("adid");

                        // Objects with the same adid share one map, and later ones overwrite only
                        // the keys they contain: {"adid":"a1","prc":"10"} followed by
                        // {"adid":"a1","sku":"x"} gives a1 both prc and sku.
                        HashMap<String, Object> styleMap = (HashMap<String, Object>) dataMap.get(adid);
                        if (styleMap == null)
                        {
                            styleMap = new HashMap<String, Object>();
                            dataMap.put(adid, styleMap);
                        }

                        // Each field is copied only when present, so a key absent from every
                        // object of an ad is missing from its map rather than stored as an empty
                        // string.
                        if (styleObj.has("exp"))
                            styleMap.put("exp", styleObj.optString("exp", ""));                    
                        if (styleObj.has("zc"))
                            styleMap.put("zc", styleObj.optString("zc", ""));
                        if (styleObj.has("adt"))
                            styleMap.put("adt", styleObj.optString("adt", ""));
                        if (styleObj.has("adtxt"))
                            styleMap.put("adtxt", styleObj.optString("adtxt", ""));
                        if (styleObj.has("adtags"))
                            styleMap.put("adtags", styleObj.optString("adtags", ""));
                        if (styleObj.has("sku"))
                            styleMap.put("sku", styleObj.optString("sku", ""));
                        if (styleObj.has(Constants.storeIdKey))
                            styleMap.put(Constants.storeIdKey, styleObj.optString(Constants.storeIdKey, ""));
                        if (styleObj.has("prcu"))
                            styleMap.put("prcu", styleObj.optString("prcu", ""));
                        if (styleObj.has("prc"))
                            styleMap.put("prc", styleObj.optString("prc", ""));
                        if (styleObj.has("saleprc"))
                            styleMap.put("saleprc", styleObj.optString("saleprc", ""));
                        if (styleObj.has("link"))
                            styleMap.put("link", styleObj.optString("link", ""));
                        if (styleObj.has("utmlink"))
                            styleMap.put("utmlink", styleObj.optString("utmlink", ""));
                        if (styleObj.has("vdrsite"))
                            styleMap.put("vdrsite", styleObj.optString("vdrsite", ""));
                        if (styleObj.has("imageurl"))
                            styleMap.put("imageurl", styleObj.optString("imageurl", ""));
                        if (styleObj.has("vdrapplink"))
                            styleMap.put("vdrapplink", styleObj.optString("vdrapplink", ""));
                        if (styleObj.has("adrt"))
                            styleMap.put("adrt", styleObj.optString("adrt", ""));
                        if (styleObj.has("whatag"))
                            styleMap.put("whatag", styleObj.optString("whatag", ""));
                        if (styleObj.has("apln"))
                            styleMap.put("apln", styleObj.optString("apln", ""));
                        if (styleObj.has("apdt"))
                            styleMap.put("apdt", styleObj.optString("apdt", ""));
                        if (styleObj.has("adh"))
                            styleMap.put("adh", styleObj.optString("adh", ""));
                        if (styleObj.has("adw"))
                            styleMap.put("adw", styleObj.optString("adw", ""));
                        if (styleObj.has("bkgdimg"))
                            styleMap.put("bkgdimg", styleObj.optString("bkgdimg", ""));

                        if (styleObj.has("coup"))
                            styleMap.put("coup", styleObj.optString("coup", ""));
                        if (styleObj.has("cexp"))
                            styleMap.put("cexp", styleObj.optString("cexp", ""));
                        if (styleObj.has("vdr"))
                            styleMap.put("vdr", styleObj.getString("vdr"));
                        if (styleObj.has("adr"))
                            styleMap.put("adr", styleObj.optString("adr", ""));
                        if (styleObj.has("vdp"))
                            styleMap.put("vdp", styleObj.optString("vdp", ""));
                        if (styleObj.has("fm"))
                            styleMap.put("fm", styleObj.optString("fm", ""));
                        
                        if (styleObj.has("preset"))
                            styleMap.put("preset", styleObj.optString("preset", ""));

                        // apath is recomputed for every object of an ad and is never null: an
                        // empty or null path from PathUtils.buildAaPath is stored as an empty
                        // string.
                        String apath = PathUtils.buildAaPath(adid);
                        if (!TextUtils.isEmpty(apath))
                            styleMap.put("apath", apath);
                        else
                            styleMap.put("apath", "");
                    }
                }
            }
            catch (Exception e)
            {
                Logger.logErrorMessage("DrasaVia", "Error in reading sc data." + e.toString());
                // Entries parsed before the failure are dropped, so callers get either the
                // complete map or null.
                dataMap = null;
            }
            finally
            {
                if(br != null)
                {
                    try
                    {
                        br.close();
                    }
                    catch (Exception e)
                    {
                        Logger.logError("DrasaVia", "Exception closing  file reader", e);
                    }
                }

                if(irs != null || is != null)
                {
                    try
                    {
                        irs.close();
                        is.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            Logger.logErrorMessage("DrasaVia", "Data file doesn't exist!");
        }
        
        return dataMap;
    }
}
