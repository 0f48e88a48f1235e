/*
 * Asks the system connectivity service whether a network can be used right now.
 */
package com.bralerix.plugin.kika.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {

    /**
     * Whether there is an active network that is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False both when no network is active and when the active one is not connected.
        return info != null && info.isConnected();
    }
}
