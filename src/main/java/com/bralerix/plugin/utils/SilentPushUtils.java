package com.bralerix.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ikeyboard.theme.PandaandBear.R;

/**
 * State of the "come back" reminders: when the app was last used, which day counts have been
 * notified, and which title and text the next reminder uses. Those rotate by a stored index that
 * updateLastResIndex advances after each reminder.
 */
public class SilentPushUtils {
    private static final String PREFS_NAME = "silent_push";
    private static final String KEY_LAST_USED_TIME = "last_used_time";
    private static final String KEY_NOTIFIED_DAYS = "notified_days_";
    private static final String KEY_RES_INDEX = "res_index";

    private static final int[] TITLE_RES = {
            R.string.silent_push_title_1,
            R.string.silent_push_title_2,
            R.string.silent_push_title_3,
    };

    private static final int[] CONTENT_RES = {
            R.string.silent_push_content_1,
            R.string.silent_push_content_2,
            R.string.silent_push_content_3,
    };

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Milliseconds since the epoch, 0 when no use has been recorded.
     */
    public static long getLastUsedTime(Context context) {
        return getPreferences(context).getLong(KEY_LAST_USED_TIME, 0);
    }

    public static void setLastUsedTime(Context context) {
        getPreferences(context).edit()
                .putLong(KEY_LAST_USED_TIME, System.currentTimeMillis()).apply();
    }

    public static boolean hasNotifiedDays(Context context, int days) {
        return getPreferences(context).getBoolean(KEY_NOTIFIED_DAYS + days, false);
    }

    public static void markNotifiedDays(Context context, boolean notified, int days) {
        getPreferences(context).edit().putBoolean(KEY_NOTIFIED_DAYS + days, notified).apply();
    }

    private static int getLastResIndex(Context context) {
        return getPreferences(context).getInt(KEY_RES_INDEX, 0);
    }

    public static int getTitleRes(Context context) {
        return TITLE_RES[getLastResIndex(context) % TITLE_RES.length];
    }

    public static int getContentRes(Context context) {
        return CONTENT_RES[getLastResIndex(context) % CONTENT_RES.length];
    }

    /**
     * Every reminder has the app icon.
     */
    public static int getIconRes(Context context) {
        return R.drawable.ic_icon;
    }

    public static void updateLastResIndex(Context context) {
        int next = (getLastResIndex(context) + 1) % TITLE_RES.length;
        getPreferences(context).edit().putInt(KEY_RES_INDEX, next).apply();
    }
}
