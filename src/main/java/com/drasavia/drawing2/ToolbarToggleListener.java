/*
 * Shows or hides the sidebar on each click, keeping AST.isSidebarVisible in step with its
 * visibility.
 */
package com.drasavia.drawing2;

import android.view.View;

class ToolbarToggleListener implements View.OnClickListener
{
	final AST activity;
	
	ToolbarToggleListener(AST am)
	{
		activity=am;
	}
	
	// toggle the toolbars
  public void onClick(View v) 
  {
      if (AST.isSidebarVisible==true) {
   	      AST.isSidebarVisible=false;
   	      AST.sidebarLayout.setVisibility(View.GONE);
      }
      else {
   	      // Showing also shows the action bar, but hiding leaves the action bar as it is.
   	      AST.actionBar.show();
   	      AST.isSidebarVisible=true;
   	      AST.sidebarLayout.setVisibility(View.VISIBLE);
   	      AST.sidebarLayout.bringToFront();
      }
  }
}
