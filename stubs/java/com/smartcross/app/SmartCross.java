/*
 * Stand-in for the maker's cross-promotion SDK, com.smartcross.app.SmartCross (not served by any
 * registry): show() shows nothing; it logs the activity, the promotion content and the view it
 * was given.
 */
package com.smartcross.app;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.smartcross.app.models.PushMsgContentSmartCrossList;

public class SmartCross {

    private static final String TAG = "SmartCross";

    public static void show(Activity activity, PushMsgContentSmartCrossList content, View view) {
        Log.i(TAG, "show in " + activity.getClass().getName() + ": " + content + " over " + view);
    }
}
