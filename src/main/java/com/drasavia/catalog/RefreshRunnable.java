/*
 * Runnable that starts the owner's catalog update on whichever thread runs it.
 */
package com.drasavia.catalog;

class RefreshRunnable implements Runnable {

	final ACM owner;
	
    RefreshRunnable(ACM c) {
    	owner = c;
    }
    
    @Override
    public void run() {
    	owner.startCatalogUpdate();
    }
}
