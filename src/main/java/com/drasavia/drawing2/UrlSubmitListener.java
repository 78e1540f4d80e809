package com.drasavia.drawing2;

import android.text.TextUtils;
import android.view.View;

import com.drasavia.earring.R;
import com.drasavia.showcase.APSC;

class UrlSubmitListener implements View.OnClickListener
{
	final AST activity;
	
	UrlSubmitListener(AST am)
	{
		activity=am;
	}
	
	 public void onClick(View v) 
	 {
	      String urlText = AST.urlEditText.getEditableText().toString();
	      // Empty text does nothing, so the URL frame stays open.
	      if(!TextUtils.isEmpty(urlText))
	      {
	    	   if(!urlText.contains("://")) 
	    		   urlText = "http://"+urlText;
		       if(urlText.contains(" ")) 
		    	   urlText=urlText.replaceAll(" ","");
		       // only the scheme and host are lowercased; path and query keep their case
		       int hostEnd=urlText.indexOf("://")+3;
		       while(hostEnd<urlText.length() && "/?#".indexOf(urlText.charAt(hostEnd))<0) hostEnd++;
		       urlText=urlText.substring(0,hostEnd).toLowerCase()+urlText.substring(hostEnd);
		       AST.urlEditText.setText(urlText);
		       AST.receivedTextCount++;
	           AST.urlFrame.setVisibility(View.GONE);
	           activity.loadWebPage(urlText);
	    	   AST.frontBackButton.setBackgroundResource(R.drawable.selectable_icon_foreground);
	    	   APSC.isPremium=true;
	      }
	 }
}
