/*
 * Drives the app's two kinds of notifications under Robolectric the way the system would:
 * connectivity broadcasts followed by looper time for the come-back reminders, and alarms plus
 * service start requests for the activation notification. The helpers share the shadowed
 * NotificationManager and AlarmManager. They fake the active network and the last-used time in the
 * "silent_push" preferences. They advance the main looper's clock so delayed work runs. Each
 * reminder check sends one broadcast, waits 30 seconds, reads notification id 0 and then cancels
 * everything, so the next check starts from an empty tray.
 */
package com.bralerix.plugin;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.utils.SilentPushUtils;
import com.ikeyboard.theme.PandaandBear.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "come back" reminders (ConnectionChangeReceiver) and the activation notification
 * (ActiveNotificationService), as the system would drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * One day in milliseconds, 86,400,000; lastUsedDaysAgo multiplies it, so 2 gives a timestamp
     * 172,800,000 ms in the past.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow records what the real manager is asked to post, so tests can count notifications
     * and read them by id; cancelAll on the manager empties it again.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Installs an active Wi-Fi NetworkInfo whose detailed state is looked up by the plain state's
     * name (CONNECTED or DISCONNECTED); the offline checks rely on the next broadcast seeing it.
     */
    private void online(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                        ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Writes the last-used timestamp straight into the preferences the reminder logic reads,
     * without going through MainActivity; apply() updates the in-memory values at once, so the
     * next broadcast already sees the new time.
     */
    private void lastUsedDaysAgo(long days) {
        app.getSharedPreferences("silent_push", 0).edit()
                .putLong("last_used_time", System.currentTimeMillis() - days * DAY).apply();
    }

    /** A connectivity broadcast, then the given seconds on the main looper. */
    private void connectivityChange(int thenSeconds) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle() delivers the broadcast to registered receivers first; idleFor then moves the
        // clock on so work they posted with a delay runs. For example, 29 seconds leaves a
        // 30-second reminder still pending.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(thenSeconds, TimeUnit.SECONDS);
    }

    /** The reminder shown after one more broadcast, or null; it is then cleared. */
    private Notification reminder() {
        // Thirty seconds is the delay after which a pending reminder is posted, as the first test
        // shows: nothing at 29, one at 30.
        connectivityChange(30);
        Notification n = notifications.getNotification(0);
        // Clearing the tray keeps a later call from returning this same notification again.
        manager.cancelAll();
        return n;
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    private ScheduledAlarm openHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up home is what schedules the activation alarm; null means opening it scheduled
        // nothing.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** Runs the activation service for the next start request it got. */
    private void runActivationService() {
        Intent started;
        do {
            // Other services may have been started first; their requests are passed over until the
            // activation service's request turns up, so the loop expects one to exist.
            started = shadowOf(app).getNextStartedService();
        } while (!ActiveNotificationService.class.getName().equals(started.getComponent().getClassName()));
        // startCommand runs the service with the captured intent, so it acts on whatever the alarm
        // or the content intent asked for.
        Robolectric.buildService(ActiveNotificationService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification activation() {
        // The activation notification is posted under the hash of the service's class name rather
        // than id 0, so it is looked up apart from the reminders.
        return notifications.getNotification(ActiveNotificationService.class.getName().hashCode());
    }

    @Test
    public void reminderAfterDaysAwayOpensHomeAndRotates() throws Exception {
        online(true);
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing through destroying home records the time of use, which must fall between the
        // clock read before and after.
        home.pause().stop().destroy();
        long recorded = SilentPushUtils.getLastUsedTime(app);
        assertTrue(recorded >= before && recorded <= System.currentTimeMillis());

        lastUsedDaysAgo(2);
        // Two days away: the reminder waits 30 seconds after the broadcast, so at 29 the tray is
        // still empty and one more second posts it.
        connectivityChange(29);
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Notification first = notifications.getNotification(0);
        assertEquals(app.getString(R.string.silent_push_title_1), title(first));
        assertEquals(app.getString(R.string.silent_push_content_1), text(first));
        // Sending the content intent as a tap would starts MainActivity.
        first.contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        manager.cancelAll();

        // The same day count never reminds twice, even though the tray was cleared.
        assertNull("day 2 is marked", reminder());
        lastUsedDaysAgo(5);
        // At 5 days the second title and text pair is used: each reminder sent moves the rotation
        // on by one.
        Notification second = reminder();
        assertEquals(app.getString(R.string.silent_push_title_2), title(second));
        assertEquals(app.getString(R.string.silent_push_content_2), text(second));
    }

    @Test
    public void reminderOnlyOnlineAtListedDayCountsAfterRecordedUse() {
        online(true);
        // Without any recorded use there is nothing to count days from.
        assertNull("no recorded use", reminder());
        lastUsedDaysAgo(3);
        // Only listed day counts remind: 2 and 5 in the other tests and 7 here, but not 3.
        assertNull("3 days", reminder());
        lastUsedDaysAgo(7);
        // Offline, the 7-day reminder is held back, and it still fires once online again.
        online(false);
        assertNull("offline", reminder());
        online(true);
        assertNotNull("7 days", reminder());
        // Any count of 8 or more is treated as day 8, so 20 days reminds once and 9 days
        // afterwards finds day 8 already marked.
        lastUsedDaysAgo(20);
        assertNotNull("8 days or more", reminder());
        lastUsedDaysAgo(9);
        assertNull("8 or more is sent once", reminder());
        // Only days that actually reminded are marked; day 2 was never reached in this test.
        assertTrue(SilentPushUtils.hasNotifiedDays(app, 7) && SilentPushUtils.hasNotifiedDays(app, 8));
        assertFalse(SilentPushUtils.hasNotifiedDays(app, 2));
    }

    @Test
    public void secondBroadcastWithin30SecondsReplacesTheFirst() {
        online(true);
        lastUsedDaysAgo(2);
        // The second broadcast comes 20 seconds into the first wait; 30 seconds after the first
        // there is still nothing, so the first pending reminder was dropped rather than shown.
        connectivityChange(20);
        connectivityChange(10);
        assertEquals("the first was dropped", 0, notifications.size());
        // Thirty seconds after the second broadcast exactly one reminder appears.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        assertEquals(1, notifications.size());
        assertEquals("one reminder advanced the rotation once",
                R.string.silent_push_title_2, SilentPushUtils.getTitleRes(app));
        // The second broadcast went offline: nothing waits any more.
        lastUsedDaysAgo(5);
        connectivityChange(10);
        online(false);
        // Going offline before the second broadcast makes it drop the reminder the first one
        // scheduled, so day 5 is never marked.
        connectivityChange(30);
        assertFalse(SilentPushUtils.hasNotifiedDays(app, 5));
    }

    @Test
    public void activationNotificationFiveHoursAfterOpeningShownOnceAndOpensSplash() throws Exception {
        long now = System.currentTimeMillis();
        ScheduledAlarm alarm = openHome();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm uses wall-clock time, five hours after opening home; 10 seconds of slack
        // covers the time the setup takes.
        assertTrue(Math.abs(alarm.triggerAtTime - now - TimeUnit.HOURS.toMillis(5)) < 10000);

        // Firing the alarm starts the service, which posts the notification with the app name and
        // the content text formatted with "theme".
        alarm.operation.send();
        runActivationService();
        Notification shown = activation();
        assertEquals(app.getString(R.string.app_name), title(shown));
        assertEquals(app.getString(R.string.active_notification_content, "theme"), text(shown));

        // Tapping the notification goes through the service again, which starts the splash screen.
        shown.contentIntent.send();
        runActivationService();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Once the notification has been shown, opening home schedules no new alarm.
        assertNull("shown once only", openHome());
    }

    @Test
    public void activationSuppressedByAReceiverIsScheduledAgain() throws Exception {
        // A receiver for the show-check broadcast can veto the notification by setting "canceled"
        // in the result extras; getResultExtras(true) creates that bundle when there is none.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = getResultExtras(true);
                extras.putBoolean("canceled", true);
            }
        }, new IntentFilter("kika.theme.active_notification.show_check"));
        openHome().operation.send();
        runActivationService();
        assertNull(activation());
        // A vetoed notification counts as not shown, so the next opening of home schedules again.
        assertNotNull(openHome());
    }

    @Test
    public void activateButtonCancelsTheNotificationAndScheduling() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        RecyclerView list = (RecyclerView) home.get().findViewById(R.id.rv_recommend);
        // The list has to be measured and laid out before row 0 has a view holder to find the
        // activate button in.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        View activate = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_active);
        activate.performClick();
        // Activating cancels the pending alarm intent itself.
        assertTrue(shadowOf(alarm.operation).isCanceled());
        assertNull("no further scheduling", openHome());

        // A notification already showing is removed too.
        Robolectric.buildService(ActiveNotificationService.class,
                shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activation());
        activate.performClick();
        assertNull(activation());
    }
}
