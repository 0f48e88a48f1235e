package com.bralerix.plugin.kika.utils;

import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.utils.AppUtils;

public class PackageUtil {

    /**
     * Whether the Facebook app is on this device, checked when the class is first used (after the
     * application has started).
     */
    public static boolean isFbInstalled = AppUtils.isPackageInstalled(App.getContext(), "com.facebook.katana");
}
