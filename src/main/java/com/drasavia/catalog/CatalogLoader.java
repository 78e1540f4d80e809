/*
 * Copies bundled asset files into app storage directories held as static fields on APSC, and
 * parses line-based JSON catalog records into nested maps on APSC: imageMap, itemMap and storeMap.
 * loadShowcase drives the main sequence. It copies the catalog files, then parses the catalog
 * assets into imageMap, which also copies fit images. Next, for each imageMap key, it makes sure a
 * showcase data file is on disk and merges that file's records into storeMap, and only on full
 * success copies the showcase images. readCatalogFile separately rebuilds itemMap from a catalog
 * file already in catalogDir. Failures are logged and reported as false rather than thrown, except
 * for non-IO exceptions in the two image-copy methods.
 */
package com.drasavia.catalog;

import android.content.Context;
import android.text.TextUtils;

import com.drasavia.showcase.APSC;
import com.drasavia.showcase.PathUtils;
import com.drasavia.showcase.DataSetLoader;
import com.drasavia.util.Constants;
import com.drasavia.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class CatalogLoader {

	/**
	 * Returns true only when imageMap ends up non-empty, showcaseDir exists, and every key's data
	 * file is present and parses to a non-empty map. The first failure stops the loop, but records
	 * already merged into storeMap stay there. The result of copyCatalogAssets is ignored; success
	 * is judged from imageMap instead.
	 */
	public static boolean loadShowcase(final Context context)
	{
		boolean result = true;

		copyCatalogAssets(context);
		
		loadCatalogAssets(context);
		
		// imageMap is filled by loadCatalogAssets just above, so an empty map means no catalog
		// record was parsed.
		if(APSC.imageMap == null || APSC.imageMap.isEmpty())
		{
			result = false;
		}
		else if(APSC.showcaseDir == null || !APSC.showcaseDir.exists())
		{
			result = false;
		}
		else
		{
			// One buffer is reused for every file copied in the loop.
			byte[] buffer = new byte[8192];

			for (String imageKey : APSC.imageMap.keySet())
			{
				String tagValue = PathUtils.getCatalogTagValue(imageKey);
				// Keys that share a tag value resolve to the same data file, so a later key finds
				// it already on disk and simply reads it again. A null tag yields the name "null"
				// plus the extension, because String.valueOf turns null into that text.
				String dataFileName =  String.valueOf(tagValue) + Constants.DATA_FILE_EXTENSION;
				File dataFile = new File(APSC.showcaseDir, dataFileName);

				// data files already present in storage are not copied again
				if(dataFile == null || !dataFile.exists())
				{
					InputStream is = null;
					FileOutputStream fout = null;
				
					try
					{
						is = context.getAssets().open("showcase/" + dataFileName);
						if (is != null)
						{
							// create the file

							fout = new FileOutputStream(dataFile);			             
							int len;
							// read returns -1 only at end of stream, so the loop copies until the
							// whole asset is written.
							while ((len = is.read(buffer)) >= 0) 
							{
								fout.write(buffer, 0, len);
							}					
						}
						else
						{
							Logger.logErrorMessage("DrasaVia", "Could not find showcase file");
							result = false;
							break;
						}
					}
					catch (Exception e) 
					{
						Logger.logErrorMessage("DrasaVia", "Error loading showcase");
						result = false;
						break;
					}
					finally
					{

						try
						{
							if(is != null || fout != null)
							{
								is.close();
								fout.close();
							}

						}
						catch(Exception e){

						}
					}
				}

				// This check covers both paths, a file that was already in storage and one just
				// copied.
				if(!dataFile.exists())
				{
					Logger.logErrorMessage("DrasaVia", "Data file does not exist.");
					result = false;
					break;
				}
				else
				{
					// A null or empty result counts as failure for the whole load.
					TreeMap<String, HashMap<String, String>> dataMap = DataSetLoader.readDataFile(context, dataFileName);

					if(dataMap != null && !dataMap.isEmpty())
					{
						// The first value stored for a key wins. If two data files both hold key
						// "a", the one read first stays in storeMap and the later one is ignored.
						for (String key : dataMap.keySet()) 
						{
							// add new data only if it is not already present in the existing data
							if(!APSC.storeMap.containsKey(key))
							{
								APSC.storeMap.put(key, dataMap.get(key));
							}
						}
					}
					else
					{
						Logger.logErrorMessage("CatalogLoader", "Error loading showcase data");
						result = false;
						break;
					}
				}
			}
		}
		
		// Images are copied last because copyImageAssets walks storeMap, which is complete only
		// after the loop.
		if(result)
		{
			copyImageAssets(context);
		}
		
		return result;
	}
	
	/**
	 * Returns false without touching itemMap when the file is missing or unreadable. Otherwise
	 * itemMap is cleared first, so a parse error part-way leaves it partly filled while the method
	 * returns false.
	 */
	public static boolean readCatalogFile(final Context context, final String fileName)
	{
		boolean retVal = false;
		File file = null;
		
		file = new File(APSC.catalogDir, fileName);
		
		if (file.exists() && file.canRead())
		{
			APSC.itemMap.clear();
			
			FileInputStream fis = null;
			InputStreamReader isr = null;
			BufferedReader br = null;
			
			try
			{
				fis = new FileInputStream(file);
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);
				
				String line = br.readLine(); 
				// Only the first line is trimmed; later lines go to the tokener as read.
				if(line != null)
					line = line.trim();
				while(line != null)
				{					
					JSONTokener tokener = new JSONTokener(line);
					// A line may hold several JSON objects back to back; each one becomes a
					// record.
					while(tokener.more())
					{
						// A value that is not an object makes the cast throw, which the catch
						// below turns into a false result.
						JSONObject dataItem = (JSONObject)tokener.nextValue();
						// catid, catt and vdr are required, since getString throws when they are
						// missing; every other field defaults to an empty string.
						String catIdKey = dataItem.getString("catid");
						
						// A repeated catid reuses its map, so later records overwrite the earlier
						// record's fields.
						HashMap<String, String> detailMap = APSC.itemMap.get(catIdKey);
						
						if(detailMap == null)
						{
							detailMap = new HashMap<String, String>();
							APSC.itemMap.put(catIdKey, detailMap);
						}
						
						String catName = PathUtils.getCatalogTagValue(catIdKey);
						// TextUtils.isEmpty also treats null as empty, so a key with no tag value
						// falls back to the catid as its display name.
						if(!TextUtils.isEmpty(catName))
						{
							detailMap.put("catname", catName);
						}
						else
						{
							detailMap.put("catname", catIdKey);
						}
						
						detailMap.put("catt", dataItem.getString("catt"));
						detailMap.put("cattxt", dataItem.optString("cattxt", ""));
						detailMap.put("caturl", dataItem.optString("caturl", ""));
						detailMap.put("vdrapplink", dataItem.optString("vdrapplink", ""));
						detailMap.put("prc", dataItem.optString("prc", ""));
						detailMap.put("prcu", dataItem.optString("prcu", ""));
						// vdr is stored lower-cased, so any lookup against it must use lower case.
						detailMap.put("vdr", dataItem.getString("vdr").toLowerCase());
						detailMap.put("pri", dataItem.optString("pri", ""));
						detailMap.put("isz", dataItem.optString("isz", ""));
						detailMap.put("catprom", dataItem.optString("catprom", ""));
					}
					
					line = br.readLine();
				}
				retVal = true;
			}
			catch(Exception ex)
			{
				Logger.logErrorMessage("DrasaVia", "Error in reading data." + ex.toString());
				retVal = false;
			}
			finally
			{
				try
				{
					if(br != null)
					{
						br.close();
					}
				}
				catch(Exception ex)
				{
					Logger.logError("DrasaVia", "Exception closing  file reader",ex);
				}

				try
				{
					if(fis != null || isr != null)
					{
						isr.close();
						fis.close();						
					}
				}
				catch(Exception ex)
				{
				}
			}
		}
		
		return retVal;		
	}
	
	/**
	 * Copies each asset under "catalog" whose name contains catalogLabel into catalogDir. Because
	 * this is a substring match, a label "abc" selects both "abc.json" and "xabc2.json". Returns
	 * false when catalogDir is missing, the folder lists no files, or an IO error occurs; files
	 * copied before the error remain.
	 */
	public static boolean copyCatalogAssets(final Context context)
	{
		boolean result = true;
		InputStream is = null;
		FileOutputStream fout = null;
		
		if(APSC.catalogDir != null && APSC.catalogDir.exists())
		{
			byte[] buffer = new byte[8192];

			try 
			{
				String files[] = context.getAssets().list("catalog"); 
				
				if(files != null && files.length >= 1)
				{
					for (String fileName : files) 
					{
						if(!fileName.contains(APSC.catalogLabel))
							continue;
						
						File dataFile = new File(APSC.catalogDir, fileName);

						// Files already in storage are never overwritten, so a changed asset does
						// not replace a stored copy.
						if(dataFile == null || (!dataFile.exists()))
						{
							is = context.getAssets().open("catalog/" + fileName);
							if (is != null)
							{
								// create the file

								fout = new FileOutputStream(dataFile);			             
								int len;
								while ((len = is.read(buffer)) >= 0) 
								{
									fout.write(buffer, 0, len);
								}					
								// Each file's streams are closed here, before the next iteration
								// reassigns is and fout.
								is.close();
								fout.close();
							}
							else
							{
								Logger.logErrorMessage("DrasaVia", "Could not find catalog file");
								result = false;
								break;
							}
						}
					}
				}
				else
				{
					result = false;
				}
			}
			catch (Exception e) 
			{
				Logger.logErrorMessage("DrasaVia", "Error loading showcase");
				result = false;
			}
			finally
			{

				try
				{
					if(is != null || fout != null)
					{
						is.close();
						fout.close();
					}

				}
				catch(Exception e){

				}
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Parses the catalog files straight from the APK assets, not the copies in catalogDir, yet
	 * still requires catalogDir to exist. All matching files merge into one imageMap, with later
	 * files overwriting fields for repeated catids. Unlike readCatalogFile, the first line is not
	 * trimmed. Errors are only logged, so imageMap may be partial.
	 */
	public static void loadCatalogAssets(final Context context)
	{
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		if(APSC.catalogDir != null && APSC.catalogDir.exists())
		{
			APSC.imageMap.clear();

			try 
			{
				String files[] = context.getAssets().list("catalog"); 
				
				if(files != null && files.length >= 1)
				{
					for (String fileName : files) 
					{
						if(!fileName.contains(APSC.catalogLabel))
							continue;
						
						is = context.getAssets().open("catalog/" + fileName);
			
						isr = new InputStreamReader(is);
						br = new BufferedReader(isr);
						
						String line = br.readLine(); 
						while(line != null)
						{					
							JSONTokener tokener = new JSONTokener(line);
							while(tokener.more())
							{
								JSONObject dataItem = (JSONObject)tokener.nextValue();
								String catIdKey = dataItem.getString("catid");
								
								HashMap<String, String> detailMap = APSC.imageMap.get(catIdKey);
								
								if(detailMap == null)
								{
									detailMap = new HashMap<String, String>();
									APSC.imageMap.put(catIdKey, detailMap);
								}
								
								String catName = PathUtils.getCatalogTagValue(catIdKey);
								if(!TextUtils.isEmpty(catName))
								{
									detailMap.put("catname", catName);
								}
								else
								{
									detailMap.put("catname", catIdKey);
								}
								
								detailMap.put("catt", dataItem.getString("catt"));
								detailMap.put("cattxt", dataItem.optString("cattxt", ""));
								detailMap.put("caturl", dataItem.optString("caturl", ""));
								detailMap.put("vdrapplink", dataItem.optString("vdrapplink", ""));
								detailMap.put("prc", dataItem.optString("prc", ""));
								detailMap.put("prcu", dataItem.optString("prcu", ""));
								detailMap.put("vdr", dataItem.getString("vdr").toLowerCase());
								detailMap.put("pri", dataItem.optString("pri", ""));
								detailMap.put("isz", dataItem.optString("isz", ""));
								detailMap.put("catprom", dataItem.optString("catprom", ""));
							}
							
							line = br.readLine();
						}
						// Each reader is closed before the next file's reader replaces it.
						br.close();
					}
				}
				else
				{
					// without catalog assets the fit images are not copied either
					return;
				}
			}
			catch(Exception ex)
			{
				Logger.logErrorMessage("DrasaVia", "Error reading init catalog" + ex.toString());
			}
			finally
			{
				try
				{
					if(br != null)
					{
						br.close();
					}
				}
				catch(Exception ex)
				{
					Logger.logError("DrasaVia", "Exception closing  file reader",ex);
				}

				try
				{
					if(is != null || isr != null)
					{
						isr.close();
						is.close();						
					}
				}
				catch(Exception ex)
				{
				}
			}
			// Runs after the finally block whenever the early return was not taken, including
			// after a parse error, so it may work from a partial imageMap.
			copyFitImages(context);
		}
		
	}
	
	/**
	 * For each imageMap key containing "_m_", copies the PNG named by buildPngName from the
	 * FIT_IMAGE_FOLDER asset folder into catalogImageDir. The first IOException ends the loop and
	 * returns false; exceptions other than IOException reach the caller.
	 */
	public static boolean copyFitImages(final Context context)
	{
		boolean result = true;

		if(APSC.catalogImageDir != null && APSC.catalogImageDir.exists())
		{

			InputStream is = null;
			FileOutputStream fout = null;
			File file = null;
			String tagValue = Constants.FIT_IMAGE_FOLDER;
			byte[] buffer = new byte[8192];
			String fileName = null;

			try 
			{

				for (String imageKey : APSC.imageMap.keySet())
				{
					if(!imageKey.contains("_m_"))
						continue;

					fileName = PathUtils.buildPngName(imageKey);
					
					file = new File(APSC.catalogImageDir, fileName);

					// A readable existing file is skipped, while an existing but unreadable file
					// is overwritten.
					if(file != null && file.exists())
					{

						if(file.canRead())
						{
							continue;
						}

					}


					fout = new FileOutputStream(file);

					is = context.getAssets().open(tagValue + "/" + fileName);
					
					int len;
					while ((len = is.read(buffer)) >= 0) 
					{
						fout.write(buffer, 0, len);
					}
					is.close();
					fout.close();
				}
			}
			catch(IOException io)
			{
				Logger.logErrorMessage("DrasaVia", "Error in reading fit image");
				result = false;
			}
			finally
			{

				try
				{
					if(is != null )
					{
						is.close();
					}
					if(fout != null)
					{
						fout.close();
					}
				}
				catch(Exception io)
				{
					Logger.logErrorMessage("DrasaVia", "Error in closing output stream for fit image.");
				}

			}
		}
		else
		{
			result = false;
		}

		return result;
	}
	
	/**
	 * Walks storeMap, not imageMap. For each key containing "_m_", copies its JPG into
	 * showcaseImageDir and, when hasShowcaseMarker holds, also its alpha image into
	 * showcaseAlphaImageDir. Both directories must exist. Only IOException is caught, and it ends
	 * the loop with false.
	 */
	public static boolean copyImageAssets(final Context context)
	{
		boolean result = true;

		if(APSC.showcaseImageDir != null && APSC.showcaseImageDir.exists() &&
				APSC.showcaseAlphaImageDir != null && APSC.showcaseAlphaImageDir.exists())
		{

			InputStream is = null;
			FileOutputStream fout = null;
			File file = null;
			File fileAlpha = null;
			byte[] buffer = new byte[8192];
			String fileName = null;

			try 
			{
				String tagValue = null;
				int imageCount = 0;
				int watermarkCount = 0;
				
				for (String imageKey : APSC.storeMap.keySet())
				{
					// The tag value names the asset folder that both the JPG and the alpha image
					// are read from.
					tagValue = PathUtils.getShowcaseTagValue(imageKey);
					if(!imageKey.contains("_m_"))
						continue;

					fileName = PathUtils.buildJpgName(imageKey);
					
					file = new File(APSC.showcaseImageDir, fileName);

					if(file != null && file.exists())
					{

						// A readable JPG already on disk skips the key entirely, so its alpha
						// image is considered only in a pass that copies the JPG.
						if(file.canRead())
						{
							continue;
						}

					}


					fout = new FileOutputStream(file);

					is = context.getAssets().open(tagValue + "/" + fileName);
					
					int len;
					while ((len = is.read(buffer)) >= 0) 
					{
						fout.write(buffer, 0, len);
					}
					is.close();
					fout.close();
					imageCount++;
					
					if(PathUtils.hasShowcaseMarker(imageKey))
					{
						fileName = PathUtils.buildAlphaImageName(imageKey);
						
						fileAlpha = new File(APSC.showcaseAlphaImageDir, fileName);

						if(fileAlpha != null && fileAlpha.exists())
						{
							if(fileAlpha.canRead())
							{
								// When the alpha image is already readable, this continue moves on
								// to the next key.
								continue;
							}
						}
						
						fout = new FileOutputStream(fileAlpha);
						
						is = context.getAssets().open(tagValue + "/" + fileName);
						
						while ((len = is.read(buffer)) >= 0) 
						{
							fout.write(buffer, 0, len);
						}
						is.close();
						fout.close();
						watermarkCount++;
						
					}
				}
			}
			catch(IOException io)
			{
				Logger.logErrorMessage("DrasaVia", "Error in reading images");
				result = false;
			}
			finally
			{

				try
				{
					if(is != null )
					{
						is.close();
					}
					if(fout != null)
					{
						fout.close();
					}
				}
				catch(Exception io)
				{
					Logger.logErrorMessage("DrasaVia", "Error in closing output stream for fit image.");
				}

			}
		}
		else
		{
			result = false;
		}

		return result;
	}
}
