package com.bralerix.plugin.event;

import android.content.Context;

import com.smartcross.app.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events of the app: each is handed on to Tracker with its layout as the category, its
 * item as the action, and the extras, which always carry the extra type under "extra_type".
 */
public class KAE {

    public static void LogEvent(Context context, String layout, String item, String extraType) {
        LogEvent(context, layout, item, extraType, new HashMap<String, String>());
    }

    public static void LogEvent(Context context, String layout, String item, String extraType,
                                String key, String value) {
        Map<String, String> extra = new HashMap<>();
        extra.put(key, value);
        LogEvent(context, layout, item, extraType, extra);
    }

    public static void LogEvent(Context context, String layout, String item, String extraType,
                                Map<String, String> extra) {
        // Copied, so the caller's map is left as it was.
        Map<String, String> params = new HashMap<>(extra);
        params.put("extra_type", extraType);
        Tracker.onEvent(context, layout, item, params);
    }
}
