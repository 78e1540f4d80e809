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
            // An empty or missing "store" folder skips the loop, so the map stays empty.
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
                            br.close();
                        }
                        is = am.open("store/" + fname);
                        irs = new InputStreamReader(is);
                        br = new BufferedReader(irs);
                        
                        String si = null;
                        while ((si = br.readLine()) != null)
                        {
                            // A line can hold several JSON objects back to back, and the tokener
                            // reads them in turn. A value that is not an object fails the cast and
                            // ends the whole load.
                            JSONTokener styleTokener = new JSONTokener(si);

                            while (styleTokener.more())
                            {
                                JSONObject styleObj = (JSONObject) styleTokener.nextValue();
                                // A missing id, or a missing or non-numeric longitude or latitude
                                // below, throws and stops all remaining files. Records with the
                                // same id share one map, and later values overwrite earlier ones.
                                String styleid = styleObj.getString(APSC.storeIdKey);

                                HashMap<String, Object> styleMap = (HashMap<String, Object>) APSC.styleMap.get(styleid);
                                if (styleMap == null)
                                {
                                    styleMap = new HashMap<String, Object>();
                                    APSC.styleMap.put(styleid, styleMap);
                                }
                                
                                if (fname.contains("."))
                                {
                                    // Keeps the name before the first dot, e.g. "east.json" gives
                                    // "east".
                                    int index = fname.indexOf(".");
                                    styleMap.put(APSC.storesKey, fname.substring(0, index));
                                }
                            
                                styleMap.put(APSC.storeNameKey, styleObj.optString(APSC.storeNameKey, ""));
                                styleMap.put(APSC.storeAddressKey, styleObj.optString(APSC.storeAddressKey, ""));
                                styleMap.put(APSC.longitudeKey, styleObj.getDouble(APSC.longitudeKey));
                                styleMap.put(APSC.latitudeKey, styleObj.getDouble(APSC.latitudeKey));
                                styleMap.put(APSC.storeSiteKey, styleObj.optString(APSC.storeSiteKey, ""));
                                styleMap.put(APSC.storePromoKey, styleObj.optString(APSC.storePromoKey, ""));
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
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
                catch (Exception localException) 
                {
                    Logger.logError("DrasaVia", "Exception closing  file reader", localException);
                }
            }
            
            if (irs != null || is != null)
            {
                try
                {
                    irs.close();
                    is.close();
                }
                catch (Exception localException) 
                {
                }
            }
        }
    }
}
