/*
 * Schedules a single reminder notification five hours ahead with AlarmManager unless the "shown"
 * preference is already set, and tells other apps through a broadcast to cancel theirs. When the
 * alarm starts the service with the show action, the service sends the ordered broadcast
 * "show_check". Its final receiver shows the notification only if no earlier receiver put
 * "canceled" into the result extras, then stops the service. Tapping the notification starts the
 * service again with the click action, which opens SplashActivity. cancel() removes the pending
 * alarm and the notification, and the "shown" flag in the "active_notification_service"
 * preferences keeps the reminder from being scheduled again.
 */
package com.bralerix.plugin.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.managers.App;
import com.smartcross.app.Tracker;

/**
 * 激活推送服务
 */

public class ActiveNotificationService extends Service {
    private static String getAppType() {
        return "theme";
    }

    public static SharedPreferences getSp() {
        return App.getContext().getSharedPreferences("active_notification_service", Context.MODE_PRIVATE);
    }

    /**
     * With overwrite, FLAG_CANCEL_CURRENT replaces any earlier schedule. Without it,
     * FLAG_NO_CREATE returns null when none exists, which cancel() uses to test whether an alarm
     * is pending.
     */
    private static PendingIntent getSchedule(boolean overwrite) {
        Intent intent = new Intent(App.getContext(), ActiveNotificationService.class);
        intent.setAction("kika.theme.active_notification.show");
        return PendingIntent.getService(App.getContext(), 0, intent, overwrite ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_NO_CREATE);
    }

    public static void trySchedule() {
        if (!getSp().getBoolean("shown", false))
        {
            Tracker.onEvent(App.getContext(), "ActiveNotificationService", "schedule");
            PendingIntent schedule = getSchedule(true);
            AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(ALARM_SERVICE);
            // 1000 * 60 * 60 * 5 = 18,000,000 ms, five hours of wall-clock time. The L suffix
            // keeps the product in long arithmetic.
            long triggerAt = System.currentTimeMillis() + 1000L*60*60*5;
            alarmManager.set(AlarmManager.RTC, triggerAt, schedule);

            // 通知其他应用取消
            Intent canceling = new Intent("kika.theme.active_notification.cancel");
            // The extra carries this app's own package name as the sender.
            canceling.putExtra("source", App.getContext().getPackageName());
            App.getContext().sendBroadcast(canceling);
        }
    }

    /**
     * Sets "shown" when an alarm was pending or when mark is true, so a call with mark false and
     * no pending alarm leaves scheduling possible later. The notification id matches the one used
     * in show().
     */
    public static void cancel(boolean mark) {
        Tracker.onEvent(App.getContext(), "ActiveNotificationService", "cancel");
        PendingIntent schedule = getSchedule(false);
        if (schedule != null) {
            schedule.cancel();
        }
        if (schedule != null || mark) {
            getSp().edit().putBoolean("shown", true).apply();
        }
        NotificationManagerCompat nm = NotificationManagerCompat.from(App.getContext());
        nm.cancel(ActiveNotificationService.class.getName().hashCode());
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("kika.theme.active_notification.show".equals(intent.getAction())) {
                Intent checking = new Intent("kika.theme.active_notification.show_check");
                sendOrderedBroadcast(checking, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Passing false returns null when no receiver set extras, which counts as
                        // not cancelled.
                        Bundle extras = getResultExtras(false);
                        if (extras == null || !extras.getBoolean("canceled", false))
                        {
                            Tracker.onEvent(context, "ActiveNotificationService", "show");
                            // 弹通知
                            getSp().edit().putBoolean("shown", true).putLong("shown.time", System.currentTimeMillis()).apply();
                            show();
                        }
                        // Called whether or not the notification was shown.
                        stopSelf();
                    }
                }, null, Activity.RESULT_OK, null, null);
            } else if ("kika.theme.active_notification.click".equals(intent.getAction())) {
                Tracker.onEvent(this, "ActiveNotificationService", "click");
                Intent launching = new Intent(this, SplashActivity.class);
                launching.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launching);
                stopSelf();
            }
        }
        // A null intent, as on a sticky restart, matches neither action and does nothing.
        return START_STICKY;
    }

    final void show()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.active_notification_content, getAppType()));
        builder.setSmallIcon(R.drawable.ic_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon));
        Intent intent = new Intent(this, ActiveNotificationService.class);
        intent.setAction("kika.theme.active_notification.click");
        // The tap goes back to this service with the click action instead of opening an activity
        // directly.
        builder.setContentIntent(PendingIntent.getService(this, 0, intent, 0));

        NotificationManagerCompat.from(this).notify(ActiveNotificationService.class.getName().hashCode(), builder.build());
    }
}
