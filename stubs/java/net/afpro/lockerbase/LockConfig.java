/*
 * Stand-in for the locker library's net.afpro.lockerbase.LockConfig (not served by any registry).
 * It keeps the "locker enabled" switch in SharedPreferences and, through LockConfig.locker, shows
 * the app's lock-screen view over the screen (lock) and removes it (unlock). The app hands it the
 * way to make that view with init; the view is made each time the locker locks.
 */
package net.afpro.lockerbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class LockConfig {

    /**
     * Makes the view the locker shows.
     */
    public interface LockViewFactory {
        View createLockView(Context context);
    }

    private static final String PREFS_NAME = "lockerbase";
    private static final String KEY_LOCKER_ENABLED = "locker_enabled";

    private static Context sContext;
    private static LockViewFactory sLockViewFactory;

    public static final Locker locker = new Locker();

    /**
     * Must run before any other member is used; the application context is kept.
     */
    public static void init(Context context, LockViewFactory factory) {
        sContext = context.getApplicationContext();
        sLockViewFactory = factory;
    }

    private static SharedPreferences getPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLockerEnabled() {
        return getPreferences().getBoolean(KEY_LOCKER_ENABLED, false);
    }

    public static void setLockerEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(KEY_LOCKER_ENABLED, enabled).apply();
    }

    public static final class Locker {
        private View mLockView;

        private Locker() {
        }

        /**
         * Shows a new lock-screen view over the screen. Does nothing while one is shown.
         */
        public void lock() {
            if (mLockView != null) {
                return;
            }
            WindowManager windowManager = (WindowManager) sContext
                    .getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            View lockView = sLockViewFactory.createLockView(sContext);
            windowManager.addView(lockView, params);
            mLockView = lockView;
        }

        /**
         * Removes the shown lock-screen view. Does nothing when none is shown.
         */
        public void unlock() {
            if (mLockView == null) {
                return;
            }
            View lockView = mLockView;
            mLockView = null;
            WindowManager windowManager = (WindowManager) sContext
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(lockView);
        }
    }
}
