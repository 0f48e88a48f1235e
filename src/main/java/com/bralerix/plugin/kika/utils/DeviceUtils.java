package com.bralerix.plugin.kika.utils;

import android.content.Context;

public class DeviceUtils {

    /**
     * The language of the context's current locale, e.g. "en".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
