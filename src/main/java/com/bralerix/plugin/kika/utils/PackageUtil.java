package com.bralerix.plugin.kika.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bralerix.plugin.managers.App;

public class PackageUtil {

    private static final String FACEBOOK_PKG = "com.facebook.katana";

    /**
     * Whether the Facebook app is on this device, checked when the class is first used (after the
     * application has started).
     */
    public static boolean isFbInstalled = isInstalled(App.getContext(), FACEBOOK_PKG);

    private static boolean isInstalled(Context context, String pkgName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
