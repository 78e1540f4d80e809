/*
 * Replaces the photo chooser with the URL entry frame when the network is connected; otherwise
 * shows the nonetwork/turnonwifi alert and changes no frames.
 */
package com.drasavia.drawing2;

import android.view.View;

import com.drasavia.earring.R;

class WifiCheckClickListener implements View.OnClickListener
{
	final AST activity;
	
	WifiCheckClickListener(AST am)
	{
		activity=am;
	}
	
	public void onClick(View v) 
	{
	   if(activity.isNetworkConnected()==false)
	   {
	     activity.showAlert(R.string.nonetwork,R.string.turnonwifi);
	   }
	   else
	   {
		   AST.photoChooserFrame.setVisibility(View.GONE);
		   AST.urlFrame.setVisibility(View.VISIBLE);
           AST.urlFrame.bringToFront();
           AST.urlFrame.requestFocus();
	   }
	}
}
