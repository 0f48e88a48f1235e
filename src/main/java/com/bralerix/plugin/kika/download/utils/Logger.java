/*
 * Writes messages to the Android error log under the tag Download.
 */
package com.bralerix.plugin.kika.download.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "Download";

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
