/*
 * Tells whether a package is installed by asking the package manager for its info;
 * NameNotFoundException becomes false.
 */
package com.zalrara.batterymodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isPackageInstalled(String pkgName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
