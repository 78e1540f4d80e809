/*
 * Click listener that ignores every click; the owner field is stored but never read here.
 */
package com.drasavia.showcase;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
	final ASC owner;
	
	NoOpClickListener(final ASC host) {
		this.owner = host;
	}
	
    @Override
    public void onClick(final View view) {
    	// intentionally does nothing
    }
}
