/*
 * Covers the lock screen feature end to end. That means the two promotion screens and how overlay
 * permission decides between enabling the locker and opening settings, the lock screen window with
 * its clock, date and battery label, and unlocking by dragging. It also covers choosing a
 * wallpaper from the catalog and seeing it as the lock screen background. The lock screen is found
 * among the views added through the shadow WindowManager rather than through an activity. Helpers
 * idle the main looper after actions so queued work runs before the state is checked.
 */
package com.bralerix.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.activities.HilockerAdActivity;
import com.bralerix.plugin.activities.LockerAdActivity;
import com.bralerix.plugin.activities.WallpaperActivity;
import com.bralerix.plugin.views.LockScreen;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ikeyboard.theme.PandaandBear.R;

import net.afpro.lockerbase.LockConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.List;

import catalogstub.CatalogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> windows() {
        // The shadow window manager records each view added through WindowManager; the lock screen
        // is shown this way.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns null when no LockScreen window is attached.
     */
    private LockScreen shown() {
        for (View v : windows()) {
            if (v instanceof LockScreen) {
                return (LockScreen) v;
            }
        }
        return null;
    }

    private LockScreen lock() {
        LockConfig.locker.lock();
        // Idles the looper so work queued by the lock call runs before the windows are searched.
        idle();
        return shown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x) {
        // Only x matters for the horizontal drag; y is fixed at 300 and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void promotionClosesOrEnablesTheLockerWithOverlayPermission() {
        Activity ad = Robolectric.buildActivity(LockerAdActivity.class).setup().get();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.action).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.close).getVisibility());
        assertFalse(text(ad.getWindow().getDecorView(), R.id.time_time).isEmpty());
        assertFalse(text(ad.getWindow().getDecorView(), R.id.time_date).isEmpty());
        // Close finishes the promotion and leaves the locker off.
        ad.findViewById(R.id.close).performClick();
        assertTrue(ad.isFinishing());
        assertFalse(LockConfig.isLockerEnabled());

        // With overlay permission, tapping anywhere on the promotion turns the locker on, finishes
        // the screen and shows the lock screen straight away.
        ShadowSettings.setCanDrawOverlays(true);
        ad = Robolectric.buildActivity(LockerAdActivity.class).setup().get();
        ad.findViewById(R.id.root).performClick();
        assertTrue(LockConfig.isLockerEnabled());
        assertTrue(ad.isFinishing());
        assertNotNull(shown());
    }

    @Test
    public void promotionWithoutOverlayPermissionOpensItsSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity ad = Robolectric.buildActivity(LockerAdActivity.class).setup().get();
        ad.findViewById(R.id.root).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // Without the permission the user is sent to the overlay settings with a toast, and the
        // promotion stays open so they can come back to it.
        assertEquals(app.getString(R.string.locker_setting_guide), ShadowToast.getTextOfLatestToast());
        assertFalse(LockConfig.isLockerEnabled());
        assertFalse(ad.isFinishing());
    }

    @Test
    public void lockerShowsClockBatteryAndUnlocksOnALongDrag() {
        // The broadcast is sticky so a receiver registered later, when the locker shows, gets
        // level 57 at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        // The time is read before and after locking, so a minute rolling over during lock() still
        // matches one of them.
        Calendar before = Calendar.getInstance();
        LockScreen locker = lock();
        Calendar cal = Calendar.getInstance();
        String time = text(locker, R.id.time_time);
        assertTrue(time, time.equals(app.getString(R.string.locker_time_fmt, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)))
                || time.equals(app.getString(R.string.locker_time_fmt, before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE))));
        String[] days = app.getResources().getStringArray(R.array.locker_day_of_week);
        // Calendar numbers days from Sunday = 1 to Saturday = 7, and (d + 5) % 7 maps Monday (2)
        // to 0 and Sunday (1) to 6, so the array starts at Monday.
        assertEquals(days[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7], text(locker, R.id.time_week));
        assertEquals(app.getString(R.string.locker_date_fmt,
                app.getResources().getStringArray(R.array.locker_month_of_year)[cal.get(Calendar.MONTH)],
                cal.get(Calendar.DAY_OF_MONTH)), text(locker, R.id.time_date));
        assertEquals(app.getString(R.string.locker_battery_fmt, 57), text(locker, R.id.battery));
        assertEquals(View.VISIBLE, locker.findViewById(R.id.hint).getVisibility());
        assertEquals(View.VISIBLE, locker.findViewById(R.id.wallpapers).getVisibility());
        ViewGroup ads = (ViewGroup) locker.findViewById(R.id.ads_container);
        assertEquals(View.GONE, ads.getVisibility());

        // A battery broadcast without a level blanks the label.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        idle();
        assertEquals("", text(locker, R.id.battery));

        // locker_th is the drag distance in pixels that unlocks. A drag of half that moves the
        // text frame but snaps back to a margin of 0 on release and leaves the lock screen in
        // place.
        int th = app.getResources().getDimensionPixelSize(R.dimen.locker_th);
        View frame = locker.findViewById(R.id.text_frame);
        touch(locker, MotionEvent.ACTION_DOWN, 600);
        touch(locker, MotionEvent.ACTION_MOVE, 600 - th / 2);
        // The frame follows the finger.
        assertEquals(-th / 2, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).leftMargin);
        touch(locker, MotionEvent.ACTION_UP, 600 - th / 2);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).leftMargin);
        assertTrue(locker.isAttachedToWindow());

        touch(locker, MotionEvent.ACTION_DOWN, 600);
        // A drag of th + 10 px passes the threshold, so on release the lock screen is removed from
        // the window manager.
        touch(locker, MotionEvent.ACTION_MOVE, 600 + th + 10);
        touch(locker, MotionEvent.ACTION_UP, 600 + th + 10);
        idle();
        assertFalse(locker.isAttachedToWindow());
        assertFalse(windows().contains(locker));
    }

    @Test
    public void wallpaperChosenInTheListBecomesTheLockerBackground() throws Exception {
        CatalogServer catalog = Catalog.start();
        try {
            LockScreen locker = lock();
            Drawable fallback = locker.findViewById(R.id.background).getBackground();
            // Before any wallpaper is chosen, the background comes from the locker drawable.
            assertEquals(R.drawable.locker, shadowOf(fallback).getCreatedFromResId());

            // The wallpaper button closes the lock screen and opens the wallpaper list.
            locker.findViewById(R.id.wallpapers).performClick();
            idle();
            assertFalse(locker.isAttachedToWindow());
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(WallpaperActivity.class.getName(), open.getComponent().getClassName());
            Activity list = Robolectric.buildActivity(WallpaperActivity.class, open).setup().get();
            final RecyclerView rv = (RecyclerView) list.findViewById(R.id.wallpaper_list);
            // The adapter may not be set until the catalog answers; the catalog lists 3
            // wallpapers.
            Catalog.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 1920);
            // Picking position 1, the second wallpaper, saves its path under bg_path in the locker
            // preferences.
            rv.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertTrue(list.isFinishing());
            String path = app.getSharedPreferences("locker", Context.MODE_PRIVATE).getString("bg_path", null);
            assertTrue(path, path.endsWith("images/wallpaper_2.png"));

            // Locking again builds a new lock screen that loads the saved path.
            final ImageView bg = (ImageView) lock().findViewById(R.id.background);
            // Glide fades from the gray placeholder to the loaded image.
            Catalog.waitFor(() -> bg.getDrawable() instanceof TransitionDrawable
                    && ((TransitionDrawable) bg.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        } finally {
            catalog.stop();
        }
    }

    @Test
    public void wallpaperListWithoutTheCatalogSaysSo() throws Exception {
        // No server is started, so loading the list fails and the hint shows the network error
        // text.
        Activity list = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        final String error = app.getString(R.string.connection_error_network);
        Catalog.waitFor(() -> error.equals(text(list.getWindow().getDecorView(), R.id.wallpaper_hint)));
    }

    @Test
    public void hilockerPromotionOpensItsStorePage() {
        // The locker is already on, so this screen promotes the other locker app; get opens its
        // store page and closes the promotion.
        LockConfig.setLockerEnabled(true);
        Activity ad = Robolectric.buildActivity(HilockerAdActivity.class).setup().get();
        ad.findViewById(R.id.hilocker_get).performClick();
        assertEquals("market://details?id=com.hilocker", shadowOf(ad).getNextStartedActivity().getDataString());
        assertTrue(ad.isFinishing());
    }
}
