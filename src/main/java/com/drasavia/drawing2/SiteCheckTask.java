/*
 * Background check of whether a site allows capture, run with a page URL as its first parameter.
 * doInBackground probes a file at the site's base URL and reads one header. onPostExecute then
 * either shows AST.captureButton, or hides AST.webView and reopens AST.urlFrame with a message.
 */
package com.drasavia.drawing2;

import android.text.TextUtils;
import android.view.View;

import com.drasavia.drawable.BackgroundTask;
import com.drasavia.earring.R;
import com.drasavia.showcase.PathUtils;
import com.drasavia.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Looks for the file named by R.string.notryfilename under the site's base URL. A true result
 * shows the capture button.
 */
class SiteCheckTask extends BackgroundTask<String, Void, Boolean>
{
   /**
    * Must be assigned before the task runs; no constructor sets it.
    */
   AST activity;
	
   @Override
   protected Boolean doInBackground(String... urls) 
   {
	  HttpClient client=new DefaultHttpClient();
      // Starts as true, so any exception below leaves the capture button shown.
      boolean allowed=true;
      // Only urls[0] is read, so the task must be run with at least one parameter.
      String baseURL=PathUtils.getBaseUrl(urls[0]);
      String restrictedFileName=activity.getResources().getString(R.string.notryfilename);
      // The probed path is the base URL, a slash, then the file name taken from resources.
      String targetPath=baseURL+"/"+restrictedFileName;
	  try {
		  // openConnection does not connect; the request is sent when the header is read below.
		  HttpURLConnection urlConnection=(HttpURLConnection)(new URL(targetPath)).openConnection();
	      // Only the Last-Modified header counts; if it is missing or empty the result is true.
	      // The status and body are not read.
	      String lastModified=urlConnection.getHeaderField("Last-Modified");
    	  allowed=(urlConnection==null || TextUtils.isEmpty(lastModified));   
    	  urlConnection.disconnect();
  	  }
      catch(Exception e)
      {
    	  // If there is file reading error, do the default
          Logger.logErrorMessage("DrasaVia","Error in finding pfile. "+e.toString());
      }
      return allowed;
   }

   protected void onPostExecute(Boolean allowed) 
   {
        // On false the page is hidden and the URL frame reopens so another site can be chosen.
        if (allowed) 
		{
    		// onPostExecute runs on the UI thread, so the static views can be changed here.
    		AST.captureButton.setVisibility(View.VISIBLE);
    	 }
		 else 
		 {
			 activity.showMessage("This website does not allow share & try photos. Please choose a different site."); 
   		     //  invoke url setter
   		     AST.webView.setVisibility(View.INVISIBLE);
   		     AST.urlFrame.setVisibility(View.VISIBLE);
             // bringToFront and requestFocus put the URL frame above the hidden page and ready for
             // input.
             AST.urlFrame.bringToFront();
             AST.urlFrame.requestFocus();
		 }
   }
}
