/*
 * Sends error messages to Android's log under one fixed tag and ignores the category argument;
 * logDebug logs nothing and always returns 0.
 */
package com.drasavia.util;

import android.util.Log;

public class Logger {

    public static int logDebug(String category, String message){
    	int debugOutput = 0;
    	return debugOutput;
    }

    public static int logError(String category, String message, Throwable tr) {
    	return Log.e("com.acmeware", message, tr);
    }

    public static int logErrorMessage(String category, String message) {
    	return Log.e("com.acmeware", message);
    }
}
