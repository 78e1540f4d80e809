/*
 * Background task that POSTs the brand name and user email, read from static APSC fields, to the
 * premium brand login URL. doInBackground returns a Boolean, and onPostExecute passes it to
 * onPromoResult, whose body is empty here.
 */
package com.drasavia.catalog;

import android.net.Uri;

import com.drasavia.drawable.BackgroundTask;
import com.drasavia.showcase.APSC;
import com.drasavia.util.Logger;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

class PromoCodeTask extends BackgroundTask {
	final ACM owner;

	PromoCodeTask(ACM c) {
		owner = c;
	}

	@Override
	protected void onPreExecute() {
    }

	protected void onPromoResult(Boolean result) {
		
	}
	@Override
	protected void onPostExecute(Object result) {
		onPromoResult((Boolean)result);
	}


	@Override
	protected Object doInBackground(Object... param) {
		return requestPromoCode((String[]) param);
	}
	
	protected Boolean requestPromoCode(String... params) {
		Boolean result = false;
		try {
			String brandTag = APSC.brandName;
			String email = APSC.userDomain;
			String promoUrl = APSC.premiumBrandLogin
					+ "brand=" + Uri.encode(brandTag) + "&email=" + Uri.encode(email);
			URI dataURI = new URI(promoUrl);
		    HttpClient httpClient = new DefaultHttpClient();

			HttpPost post = new HttpPost(dataURI);
			httpClient.execute(post);
		    // The result becomes true once execute returns, whatever HTTP status came back.
		    result = true;
		    
		} catch (Exception ex) {
			// Any exception, such as a malformed URI or a network error, is logged and leaves the
			// result false.
			Logger.logErrorMessage("ACM", ex.toString());

		}
		return result;
	}

}
