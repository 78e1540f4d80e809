// Stand-in for Pinterest's Pin It button: reaches no Pinterest; a click starts a pin that ends not completed.
package com.pinterest.pinit;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class PinItButton extends ImageButton {
	static boolean debugMode;
	static String partnerId;
	private Uri imageUri;
	private PinItListener listener;

	public PinItButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void setPartnerId(String id) {
		partnerId = id;
	}

	public void setImageUri(Uri uri) {
		imageUri = uri;
	}

	public void setListener(PinItListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (listener != null) {
			listener.onStart();
			// Ends the pin as not completed on the same click, with the image never sent, unlike
			// the real button, which opens Pinterest.
			listener.onComplete(false);
		}
		return handled;
	}
}
