package com.drasavia.util;

import android.os.Bundle;

/**
 * Receives what RAF.onReceiveResult gets, and only while a listener is set. resultData may be
 * null.
 */
public interface ResultListener {
    /**
      * Called to process a ResultReceiver result.
      */
    public void onResult(int resultCode, Bundle resultData);
}
