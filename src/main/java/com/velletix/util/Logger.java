/*
 * Writes debug messages to the Android log; null is written as null.
 */
package com.velletix.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "LockScreen";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
