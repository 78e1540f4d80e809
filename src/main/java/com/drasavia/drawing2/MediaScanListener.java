/*
 * Callback for media scan completion that takes the scanned path and URI and takes no action on
 * them.
 */
package com.drasavia.drawing2;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
{
	final AST activity;
	
	MediaScanListener(AST am)
	{
		activity=am;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
