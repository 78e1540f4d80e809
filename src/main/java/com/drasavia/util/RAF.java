/*
 * Adapts Android's ResultReceiver to the ResultListener callback, so callers can set or swap the
 * listener after the receiver is created.
 */
package com.drasavia.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
  * Forwards received results to the registered listener.
  */
public class RAF extends ResultReceiver {
    private ResultListener listener;
    public RAF(Handler handler) {
        super(handler);
    }
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive while no listener is set are dropped.
        if (listener != null) {
            listener.onResult(resultCode, resultData);
        }
    }
}
