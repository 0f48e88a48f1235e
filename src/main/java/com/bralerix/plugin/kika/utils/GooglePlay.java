package com.bralerix.plugin.kika.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens store pages: in the store app through market:// when one is there, otherwise in a
 * browser.
 */
public class GooglePlay {

    private static final String MARKET_DETAILS = "market://details?";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?";

    /**
     * Opens an address. A store page (market:// or play.google.com) is tried in the store app
     * first and then as the store's web page; any other address is opened as it is.
     *
     * @return whether anything could open it
     */
    public static boolean startGooglePlayOrByBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        if (query != null && ("market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost()))) {
            return start(context, Uri.parse(MARKET_DETAILS + query))
                    || start(context, Uri.parse(WEB_DETAILS + query));
        }
        return start(context, uri);
    }

    /**
     * Opens the store page of a package.
     */
    public static void gotoGooglePlay(Context context, String pkgName) {
        startGooglePlayOrByBrowser(context, MARKET_DETAILS + "id=" + pkgName);
    }

    private static boolean start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
