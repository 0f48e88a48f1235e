package com.bralerix.plugin.managers;

import net.afpro.lockerbase.LockConfig;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's application for every test: each test is a new process, so the process-wide
 * singletons left by the test before are dropped before App starts.
 */
public class TestApp extends App {
    private static final String[][] SINGLETONS = {
            {"com.bralerix.plugin.kika.request.RequestManager", "sInstance"},
            {"com.bralerix.plugin.kika.common.service.HandlerService", "sInstance"},
            {"com.bralerix.plugin.kika.sticker.StickerManager", "instance"},
            {"com.bralerix.plugin.kika.download.DownloadSQLHelper", "openHelper"},
            {"com.bralerix.plugin.kika.download.DownloadManager", "instance"},
            {"com.bralerix.plugin.managers.AdManager", "mInstance"},
            {"com.bralerix.plugin.managers.ImeStateManager", "sInstance"},
            {"com.bralerix.plugin.managers.DataCenter", "sInstance"},
            {"com.bralerix.plugin.activities.WallpaperActivity$Fetcher", "sWallpapers"},
            {"com.bralerix.plugin.activities.WallpaperActivity$Fetcher", "sCall"},
            {"com.zalrara.batterymodule.ad.FacebookUtils", "mInstance"},
            {"com.zalrara.batterymodule.BatteryLockScreenManager", "mInstance"},
            {"com.zalrara.batterymodule.activity.BatteryActivity", "mInstance"},
    };

    @Override
    public void onCreate() {
        for (String[] singleton : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // The view the locker stand-in showed belongs to the process before.
        ReflectionHelpers.setField(LockConfig.locker, "mLockView", null);
        // AdManager keeps each unit's Ad (load count, listener) in a static map.
        AdManager.mAdMap.clear();
        super.onCreate();
    }
}
