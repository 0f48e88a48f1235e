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
    private static final String WEB_HOST = "play.google.com";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?";

    /**
     * Opens an address. A store web page is tried in the store app first; a market:// address
     * that no store app takes is opened as the store's web page.
     *
     * @return whether anything could open it
     */
    public static boolean startGooglePlayOrByBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        if ("market".equals(uri.getScheme())) {
            return start(context, uri)
                    || (!TextUtils.isEmpty(query) && start(context, Uri.parse(WEB_DETAILS + query)));
        }
        if (WEB_HOST.equals(uri.getHost()) && !TextUtils.isEmpty(query)
                && start(context, Uri.parse(MARKET_DETAILS + query))) {
            return true;
        }
        return start(context, uri);
    }

    /**
     * Opens the store page of a package.
     *
     * @return whether anything could open it
     */
    public static boolean gotoGooglePlay(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        return startGooglePlayOrByBrowser(context, MARKET_DETAILS + "id=" + Uri.encode(pkgName));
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
