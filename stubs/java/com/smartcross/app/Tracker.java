/*
 * Stand-in for the maker's analytics SDK, com.smartcross.app.Tracker (not served by any
 * registry): each event is written to android.util.Log under the tag "Tracker" instead of being
 * sent anywhere.
 */
package com.smartcross.app;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void onEvent(Context context, String layout, String item) {
        Log.i(TAG, layout + " " + item);
    }

    public static void onEvent(Context context, String layout, String item, Map<String, String> params) {
        Log.i(TAG, layout + " " + item + " " + params);
    }
}
