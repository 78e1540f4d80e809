/*
 * Background task that sends a POST to APSC.logUri plus an /update query carrying the distinct id
 * and every APSC.optionMap entry, returning true once the request completes without an exception.
 */
package com.drasavia.drawing2;

import com.drasavia.drawable.BackgroundTask;
import com.drasavia.showcase.APSC;
import com.drasavia.util.Logger;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class UpdateTask extends BackgroundTask<String, Void, Boolean> 
{

	@Override
	protected Boolean doInBackground(String... params) 
    {
        boolean httpSuccess=false;
        try 
        {
            StringBuilder requestString=new StringBuilder();
            requestString.append("/update?");
            requestString.append("uid");
            requestString.append("=");
            requestString.append(APSC.distinctId);
            if (!APSC.optionMap.isEmpty())
            {
                 for (String param : APSC.optionMap.keySet()) 
                 {
                	   // The builder already holds "/update?uid=..." so its length is always above
                	   // 1 and every option gets an "&" before it, e.g. uid=7&color=red.
                	   if(requestString.length()>1) requestString.append("&");
                 	   requestString.append(param);
                       requestString.append("=");
                       requestString.append(APSC.optionMap.get(param));
                }
            }
            URI updateUri = new URI(APSC.logUri+requestString.toString());
            HttpClient client=new DefaultHttpClient();
            HttpPost post = new HttpPost(updateUri);
            // The response is not read; success means only that execute returned without throwing.
            client.execute(post);
            client.getConnectionManager().shutdown();
            httpSuccess=true;
        } 
        catch (Exception e) 
        {
            // Any failure, including a malformed URI, is logged and the task returns false.
            Logger.logErrorMessage("AST",e.toString());
        }
        return  httpSuccess;
    }

    @Override
	protected void onPreExecute() 
    {
    }

    @Override
    protected void onPostExecute(Boolean result) 
    {
    }

}
