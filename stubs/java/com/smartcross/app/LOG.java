/*
 * Stand-in for the maker's analytics / cross-promotion SDK log helper, com.smartcross.app.LOG
 * (not served by any registry): writes the message to android.util.Log at error level.
 */
package com.smartcross.app;

import android.util.Log;

public class LOG {

    private static final String TAG = "SmartCross";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
