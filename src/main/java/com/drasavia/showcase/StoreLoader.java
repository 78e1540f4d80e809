/*
 * Fills APSC.styleMap with store records read from the app's bundled assets. loadStoreInfo lists
 * the store asset folder and parses each matching file line by line as JSON objects. Each object
 * is merged into the entry for its store id, which gets the file's base name plus name, address,
 * coordinates, site and promo fields. Each file's reader is closed before the next one is opened,
 * and the last one is closed in finally.
 */
package com.drasavia.showcase;

import android.content.Context;
import android.content.res.AssetManager;

import com.drasavia.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class StoreLoader
{
    /**
     * Rebuilds APSC.styleMap from every asset under "store" whose name contains APSC.storeKey.
     * The map is cleared first, so a failed load leaves only the entries read before the failure.
     */
    public static void loadStoreInfo(Context ctx)
    {
        APSC.styleMap.clear();
        
        AssetManager am = ctx.getAssets();
        
        InputStream is = null;
        InputStreamReader irs = null;
        BufferedReader br = null;
        
        try
        {
            // am.list returns the file names in the store asset folder; an empty folder leaves
            // styleMap empty.
            String[] dataFiles = am.list("store");

            if (dataFiles != null && dataFiles.length >= 1)
            {
                for (String fname : dataFiles)
                {
                    // Only asset files whose name contains the store label are read
                    if (fname.contains(APSC.storeKey))
                    {
                        if (br != null)
                        {
                            // Closing the BufferedReader also closes the wrapped reader and asset
                            // stream of the previous file.
                            br.close();
                        }
                        is = am.open("store/" + fname);
                        irs = new InputStreamReader(is);
                        br = new BufferedReader(irs);
                        
                        String si = null;
                        while ((si = br.readLine()) != null)
                        {
                            // As in DataSetLoader, each line is tokenized on its own, so an object
                            // must not span lines.
                            JSONTokener storeTokener = new JSONTokener(si);

                            while (storeTokener.more())
                            {
                                JSONObject storeObj = (JSONObject) storeTokener.nextValue();
                                // A missing store id throws here, which ends loading for this file
                                // and all remaining ones.
                                String storeId = storeObj.getString(APSC.storeIdKey);

                                // Records with the same store id share one entry, even when they
                                // come from different files, and a later record overwrites each
                                // field it sets.
                                HashMap<String, Object> storeEntry = APSC.styleMap.get(storeId);
                                if (storeEntry == null)
                                {
                                    storeEntry = new HashMap<String, Object>();
                                    APSC.styleMap.put(storeId, storeEntry);
                                }
                                
                                // storesKey takes the file name up to its first dot, so
                                // "mall.v2.json" yields "mall". A name without a dot leaves that
                                // key unset, or as an earlier file set it for the same id.
                                if (fname.contains("."))
                                {
                                    int index = fname.indexOf(".");
                                    storeEntry.put(APSC.storesKey, fname.substring(0, index));
                                }
                            
                                storeEntry.put(APSC.storeNameKey, storeObj.optString(APSC.storeNameKey, ""));
                                storeEntry.put(APSC.storeAddressKey, storeObj.optString(APSC.storeAddressKey, ""));
                                // Coordinates are required: getDouble throws when either one is
                                // missing or not numeric, which stops the whole load, while the
                                // text fields fall back to empty strings.
                                storeEntry.put(APSC.longitudeKey, storeObj.getDouble(APSC.longitudeKey));
                                storeEntry.put(APSC.latitudeKey, storeObj.getDouble(APSC.latitudeKey));
                                storeEntry.put(APSC.storeSiteKey, storeObj.optString(APSC.storeSiteKey, ""));
                                storeEntry.put(APSC.storePromoKey, storeObj.optString(APSC.storePromoKey, ""));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The exception is logged and not rethrown, so the method returns normally with
            // whatever entries were stored.
            Logger.logErrorMessage("DrasaVia", "Error reading store info" + e.toString());
        }
        finally
        {
            if (br != null)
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
            
            if (irs != null || is != null)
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
}
