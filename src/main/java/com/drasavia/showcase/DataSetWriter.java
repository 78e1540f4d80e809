/*
 * Serializes APSC.wishList into the line-based format that DataSetLoader.readDataFile parses: one
 * JSON object per line, holding the entry's key as adid alongside its string fields. saveDataFile
 * walks the map and hands each entry to writeEntry.
 */
package com.drasavia.showcase;

import android.content.Context;
import android.util.JsonWriter;

import com.drasavia.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;

public class DataSetWriter
{
    /**
     * Writes "adid" first, then every map entry.
     */
    public static void writeEntry(JsonWriter writer, String id, HashMap<String, String> map) throws IOException
    {
        writer.beginObject();
        writer.name("adid").value(id);
        
        // Keys follow the HashMap's iteration order, which is unspecified.
        for (String key : map.keySet())
        {
            String val = map.get(key);
            writer.name(key).value(val);
        }
        
        writer.endObject();
    }
    
    /**
     * Writes APSC.wishList to a file in showcaseDir, replacing its earlier contents. Returns
     * false only on an IOException.
     */
    public static boolean saveDataFile(Context ctx, String fname)
    {
        boolean retVal = true;
        
        JsonWriter writer = null;
        
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        try
        {
            // FileOutputStream truncates an existing file, so an empty wishList leaves an empty
            // file and still returns true.
            fos = new FileOutputStream(new File(APSC.showcaseDir, fname));
            osw = new OutputStreamWriter(fos);
            
            // One JSON object per line
            Iterator<String> iKeys = APSC.wishList.keySet().iterator();
            while (iKeys.hasNext())
            {
                String id = iKeys.next();
                // A JsonWriter accepts only one top-level value, so each entry gets a new writer
                // wrapping the same osw, which puts several objects in one file.
                writer = new JsonWriter(osw);
                writer.setLenient(true);
                
                HashMap<String, String> entry = APSC.wishList.get(id);
                writeEntry(writer, id, entry);

                // The writer is flushed before the newline is appended to osw, so the newline
                // comes after the object's text.
                writer.flush();
                osw.append("\n");
            }
            
            osw.flush();
        }
        catch (IOException e)
        {
            Logger.logError("DrasaVia", "Unable to write data", e);
            retVal = false;
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                }
            }
            
            if (osw != null || fos != null)
            {
                try
                {
                    osw.close();
                    fos.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return retVal;
    }
}
