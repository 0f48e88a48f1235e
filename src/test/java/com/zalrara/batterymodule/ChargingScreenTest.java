/*
 * Robolectric tests that drive the charging screen through the whole app: BatteryLockScreenManager
 * claiming a shared JSON file, ScreenStatusService reacting to screen broadcasts,
 * BatteryActivity's display and ways of closing, and switching the feature off. Helpers send
 * battery and screen broadcasts and run the main looper so receivers fire before the asserts. They
 * also read or overwrite the shared file. settle() must run before any check of that file, because
 * the manager reads and writes it in background tasks. restart() drops the manager singleton and
 * runs init again, so the next startup sees whatever the file now holds.
 */
package com.zalrara.batterymodule;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.plugin.Catalog;
import com.zalrara.batterymodule.activity.BatteryActivity;
import com.zalrara.batterymodule.service.ScreenStatusService;
import com.zalrara.batterymodule.utils.FileUtils;
import com.zalrara.batterymodule.view.WaveLoadingView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The charging screen: the start of BatteryLockScreenManager from App, ScreenStatusService on
 * screen changes, BatteryActivity, and turning the screen off from its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {
    /**
     * The test's application; App.onCreate has already run here and started the manager that
     * settle() waits on.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // A static of BatteryActivity, false in a new process.
        BatteryActivity.isStarted = false;
    }

    /** Waits until the manager's file check and the write it starts have finished. */
    private BatteryLockScreenManager settle() throws Exception {
        final BatteryLockScreenManager manager = BatteryLockScreenManager.getInstance();
        // Both background tasks must be done, the read of the shared file and the claim it may
        // write, or the file and isOpen() could still change under the asserts.
        Catalog.waitFor(() -> done(manager, "mReadTask") && done(manager, "mWriteTask"));
        return manager;
    }

    private static boolean done(BatteryLockScreenManager manager, String task) {
        AsyncTask t = ReflectionHelpers.getField(manager, task);
        // A task field that was never set counts as done, as does a FINISHED one; PENDING or
        // RUNNING keeps the wait going.
        return t == null || t.getStatus() == AsyncTask.Status.FINISHED;
    }

    /** A new process: the manager as App.onCreate starts it. */
    private BatteryLockScreenManager restart() throws Exception {
        // Finishes the old manager's write first so it cannot land after the new manager has read
        // the file.
        settle();
        // Drains every earlier service start so that startedScreenService() afterwards sees only
        // what the new init starts.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        // Without clearing the singleton, getInstance() would hand back the old manager and init
        // would not replay a fresh startup.
        ReflectionHelpers.setStaticField(BatteryLockScreenManager.class, "mInstance", null);
        BatteryLockScreenManager.getInstance().init(app);
        return settle();
    }

    private JSONObject sharedFile() throws Exception {
        // Throws if the file is missing or not JSON, so a passing read also proves the manager
        // wrote valid JSON.
        return new JSONObject(FileUtils.readStringFromFile(app, FileUtils.getFilePath()));
    }

    private void writeSharedFile(String json) throws Exception {
        // Overwrites the shared file as another app holding the claim would. Callers first settle,
        // so no write of the manager is pending.
        FileOutputStream out = new FileOutputStream(FileUtils.getFilePath());
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    private Intent startedScreenService() {
        Intent intent;
        // Consumes the queue: starts of other services are dropped, and a second call returns null
        // unless something started the service again.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ScreenStatusService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private void battery(int plugged, int level, int scale) {
        // Sticky, so a receiver registered later, such as a BatteryActivity opened after this
        // call, still gets the last state. Level 22 with scale 50 is shown as 44%, and plugged 0
        // means on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra("level", level).putExtra("scale", scale));
        idle();
    }

    private Intent screen(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
        // The next started activity, or null when the broadcast started none, which is how tests
        // check whether the charging screen opened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle() {
        // Runs queued main-looper work, so registered receivers have handled the broadcast when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BatteryActivity open() {
        return Robolectric.buildActivity(BatteryActivity.class).setup().get();
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Drags along the view's vertical middle: down at from, one move to to, and up at to, 10
        // ms apart.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void startClaimsTheSharedFileAndStartsTheService() throws Exception {
        BatteryLockScreenManager manager = settle();

        assertTrue(manager.isOpen());
        assertTrue(startedScreenService() != null);
        JSONObject file = sharedFile();
        // In the file, 0 marks the screen as on; turning it off later writes 1 (see the last
        // test).
        assertEquals(0, file.getInt("isOpen"));
        assertEquals(app.getPackageName(), file.getString("pkgName"));
    }

    @Test
    public void onlyAnInstalledOtherComOwnerKeepsItOff() throws Exception {
        // One installed com.* package and one org.* package, to show that only the com. prefix
        // lets another owner keep the screen.
        for (String name : new String[]{"com.other.theme", "org.other.theme"}) {
            PackageInfo other = new PackageInfo();
            other.packageName = name;
            other.applicationInfo = new ApplicationInfo();
            other.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(other);
        }
        settle();

        // These claims are all taken over: an owner that is not installed, an installed owner
        // outside com., and an installed com. owner whose file says off (1). Each restart opens
        // the screen, starts the service and rewrites the file with this package and 0.
        for (String claimed : new String[]{"{\"isOpen\":0,\"pkgName\":\"com.gone.theme\"}",
                "{\"isOpen\":0,\"pkgName\":\"org.other.theme\"}", "{\"isOpen\":1,\"pkgName\":\"com.other.theme\"}"}) {
            writeSharedFile(claimed);
            BatteryLockScreenManager manager = restart();
            assertTrue(claimed, manager.isOpen());
            assertTrue(claimed, startedScreenService() != null);
            assertEquals(0, sharedFile().getInt("isOpen"));
            assertEquals(app.getPackageName(), sharedFile().getString("pkgName"));
        }

        // Only an installed com.* owner with isOpen 0 keeps its claim: this app stays off, starts
        // no service and leaves the file as it is.
        writeSharedFile("{\"isOpen\":0,\"pkgName\":\"com.other.theme\"}");
        BatteryLockScreenManager manager = restart();
        assertFalse(manager.isOpen());
        assertNull(startedScreenService());
        assertEquals("com.other.theme", sharedFile().getString("pkgName"));
    }

    @Test
    public void noWayToCreateTheSharedFileSavesTheSwitchOff() throws Exception {
        settle();
        File file = new File(FileUtils.getFilePath());
        // The folder can only be deleted once the file in it is gone, so the order matters.
        file.delete();
        file.getParentFile().delete();
        // A plain file now sits where the folder was, so the shared file cannot be created under
        // it.
        assertTrue(file.getParentFile().createNewFile());

        BatteryLockScreenManager manager = restart();
        assertFalse(manager.isOpen());
        // The default of true means the assert fails if the preference was never written; it must
        // have been saved as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isOpenLockScreen", true));
        assertNull(startedScreenService());
    }

    @Test
    public void screenChangeWhileChargingStartsTheScreenOnce() throws Exception {
        settle();
        // Starts the service with the exact intent the manager used, so it is running when the
        // screen broadcasts arrive.
        ServiceController<ScreenStatusService> service = Robolectric.buildService(ScreenStatusService.class, startedScreenService()).create().startCommand(0, 1);

        battery(0, 50, 100);
        // On battery, a screen change opens nothing.
        assertNull(screen(Intent.ACTION_SCREEN_ON));

        battery(BatteryManager.BATTERY_PLUGGED_AC, 50, 100);
        // Plugged in, the screen going off opens BatteryActivity.
        Intent shown = screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(BatteryActivity.class.getName(), shown.getComponent().getClassName());

        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class, shown).setup().get();
        // While that activity is up, a further screen change must not open a second copy.
        assertNull(screen(Intent.ACTION_SCREEN_ON));
        activity.finish();
        service.destroy();
    }

    @Test
    public void showsTheTimeDateLevelAndHeartsAndIgnoresBack() throws Exception {
        // 22 of scale 50 must be shown as 44%, so the level is divided by scale rather than read
        // as a percent.
        battery(BatteryManager.BATTERY_PLUGGED_USB, 22, 50);
        // 12-hour clock, which is why the time pattern allows a one-digit hour.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        BatteryActivity activity = open();
        WaveLoadingView wave = (WaveLoadingView) activity.findViewById(R.id.wl);
        Paint centre = ReflectionHelpers.getField(wave, "mCenterTitlePaint");

        assertEquals(app.getString(app.getResources().getIdentifier("app_name", "string", app.getPackageName())) + " Fast Charge",
                ((TextView) activity.findViewById(R.id.app_name_ic)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text_clock)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertTrue(((TextView) activity.findViewById(R.id.text_clock2)).getText().toString().matches("\\d\\d/\\d\\d \\S+"));
        assertEquals("44%", ReflectionHelpers.getField(wave, "mCenterTitle"));
        assertEquals(44, (int) ReflectionHelpers.getField(wave, "mProgressValue"));
        // At 44% the centre text uses battery__wave; at 45% it uses battery__full_text, so the
        // colour changes between those two levels.
        assertEquals(app.getResources().getColor(R.color.battery__wave), centre.getColor());

        battery(BatteryManager.BATTERY_PLUGGED_USB, 45, 100);
        assertEquals("45%", ReflectionHelpers.getField(wave, "mCenterTitle"));
        assertEquals(app.getResources().getColor(R.color.battery__full_text), centre.getColor());

        // After 1.1 s of looper time at least one heart has been added to the layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(((ViewGroup) activity.findViewById(R.id.bezier_layout)).getChildCount() > 0);

        activity.onBackPressed();
        // Back is swallowed: the activity stays open.
        assertFalse(activity.isFinishing());
        activity.finish();
    }

    @Test
    public void slidingToTheEndOrUnpluggingCloses() throws Exception {
        battery(BatteryManager.BATTERY_PLUGGED_AC, 80, 100);
        BatteryActivity activity = open();
        View bar = activity.findViewById(R.id.slide_bar);
        // Centre of a handle at the left end, as wide as the bar's inner height. For example, left
        // padding 10, height 60 and top and bottom padding 5 each give 10 + 50/2 = 35.
        float handle = bar.getPaddingLeft() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 2f;

        drag(bar, handle, bar.getWidth() / 2f);
        // Half way across does not close.
        assertFalse(activity.isFinishing());
        // Lets 300 ms of main-looper time run before the second drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        drag(bar, handle, bar.getWidth());
        // Dragging to the right edge finishes the activity and clears isStarted.
        assertTrue(activity.isFinishing());
        assertFalse(BatteryActivity.isStarted);

        ActivityController<BatteryActivity> unplugged = Robolectric.buildActivity(BatteryActivity.class).setup();
        // Unplugging closes a charging screen that is open.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertTrue(unplugged.get().isFinishing());
        // Closed, it adds no more hearts.
        unplugged.pause().stop().destroy();
        Handler hearts = ReflectionHelpers.getField(unplugged.get(), "mHandler");
        // After destroy, no heart runnable is left queued on the activity's handler.
        assertFalse(hearts.hasCallbacks(ReflectionHelpers.getField(unplugged.get(), "mBubbleRunnable")));
    }

    @Test
    public void closeLockScreenTurnsItOffAndLaterOnlyClosesTheDialog() throws Exception {
        settle();
        ServiceController<ScreenStatusService> service = Robolectric.buildService(ScreenStatusService.class, startedScreenService()).create().startCommand(0, 1);
        battery(BatteryManager.BATTERY_PLUGGED_AC, 80, 100);
        BatteryActivity activity = open();

        activity.findViewById(R.id.battery_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "later" dismisses only the dialog.
        dialog.findViewById(R.id.later).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.battery_setting).performClick();
        // The same dialog is reused when settings is clicked again.
        dialog.findViewById(R.id.close_lock_screen).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isOpenLockScreen", true));
        // The file is rewritten in the background. The wait ends once it starts with isOpen 1,
        // which relies on that key being written first.
        Catalog.waitFor(() -> FileUtils.readStringFromFile(app, FileUtils.getFilePath()).startsWith("{\"isOpen\":1,"));
        // The last service start carries the module's package as its action and is the request to
        // stop the screen service.
        Intent stop = shadowOf(app).getAllStartedServices().get(shadowOf(app).getAllStartedServices().size() - 1);
        assertEquals("com.zalrara.batterymodule", stop.getAction());
        // Even before the stop reaches the still-running service, a screen change opens nothing.
        assertNull(screen(Intent.ACTION_SCREEN_ON));
        // Delivering that intent makes the service stop itself.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // The off state outlasts a restart: with the file at 1 under this app's own package, the
        // manager stays off and starts no service.
        BatteryLockScreenManager manager = restart();
        assertFalse(manager.isOpen());
        assertNull(startedScreenService());
        assertEquals(1, sharedFile().getInt("isOpen"));
    }
}
