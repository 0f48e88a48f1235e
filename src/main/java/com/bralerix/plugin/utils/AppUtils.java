package com.bralerix.plugin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.managers.ImeStateManager;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Build setting: whether this build targets the iKey keyboard rather than the Kika keyboards;
     * this theme is for the Kika keyboards.
     */
    private static final boolean FOR_IKEY = false;

    public static boolean isForIkey() {
        return FOR_IKEY;
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package of the current default input method, or null when none is set.
     */
    public static String getActivatedIMEPackageName(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // The setting holds a flattened component name, "package/service".
        ComponentName component = ComponentName.unflattenFromString(id);
        return component != null ? component.getPackageName() : null;
    }

    /**
     * The enabled input methods.
     */
    public static List<InputMethodInfo> getIMEList(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.getEnabledInputMethodList();
    }

    /**
     * The package of the first input method in ims that is a known preloaded keyboard, or null.
     */
    public static String getHitIMEPreloadPkgName(Context context, List<InputMethodInfo> ims) {
        for (InputMethodInfo im : ims) {
            if (ImeStateManager.getInstance().isPreloadPkg(im.getPackageName())) {
                return im.getPackageName();
            }
        }
        return null;
    }

    /**
     * The package of an installed known preloaded keyboard that is not enabled, or null.
     */
    public static String getUnEnabledImePkgName(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<String> enabled = new ArrayList<>();
        for (InputMethodInfo im : imm.getEnabledInputMethodList()) {
            enabled.add(im.getPackageName());
        }
        for (InputMethodInfo im : imm.getInputMethodList()) {
            String pkgName = im.getPackageName();
            if (!enabled.contains(pkgName) && ImeStateManager.getInstance().isPreloadPkg(pkgName)) {
                return pkgName;
            }
        }
        return null;
    }

    /**
     * The versionCode of the package, 0 when it is not installed.
     */
    public static int getPackageVersion(Context context, String pkgName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Opens the store page of the package in the store app, or in a browser when no store app
     * can open it.
     */
    public static void gotoGooglePlay(Context context, String pkgName) {
        GooglePlay.gotoGooglePlay(context, pkgName);
    }
}
