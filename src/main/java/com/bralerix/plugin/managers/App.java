package com.bralerix.plugin.managers;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.bralerix.plugin.kika.download.DownloadManager;
import com.bralerix.plugin.views.LockScreen;
import com.zalrara.batterymodule.BatteryLockScreenManager;

import net.afpro.lockerbase.LockConfig;

/**
 * The application: starts the parts that nothing else starts.
 */
public class App extends Application {
    private static Context sContext;

    /**
     * Set while a locker interstitial is showing; when it closes, the locker locks.
     */
    public static boolean waitAdForLock;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        // The ad unit ids must be mapped before the first Ad is created.
        AdManager.getInstance().init();

        // The locker makes its lock-screen view each time it locks.
        LockConfig.init(this, new LockConfig.LockViewFactory() {
            @Override
            public View createLockView(Context context) {
                return LockScreen.inflate(context).asLocker();
            }
        });

        BatteryLockScreenManager.getInstance().init(this);

        DataCenter.getInstance().loadRecommendData();

        // Downloads interrupted by the end of the last run go on.
        DownloadManager.getInstance().restartDownload();
    }
}
