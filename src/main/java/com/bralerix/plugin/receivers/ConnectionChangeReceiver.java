/*
 * Reacts to each broadcast it receives by cancelling any reminder it still has pending and then,
 * if the network is connected, working out how many whole days have passed since the last recorded
 * use. At 2, 5, 7 or 8 and more days, if that milestone has not yet been notified, it posts a
 * NotificationRunnable to run 30 seconds later on its Handler. The runnable calls back into
 * showNotification, which builds a notification that opens MainActivity and then advances the
 * resource index kept by SilentPushUtils. The handler and the one pending runnable are state of
 * this receiver instance.
 */
package com.bralerix.plugin.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.text.format.DateUtils;

import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.utils.NetworkTools;
import com.bralerix.plugin.utils.SilentPushUtils;
import com.smartcross.app.LOG;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private Handler mHandler;
    private NotificationRunnable mRunnable;

    public ConnectionChangeReceiver() {
        mHandler = new Handler();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        LOG.e("onReceive");

        if (context == null) {
            return;
        }

        // Dropping the earlier runnable first means a burst of broadcasts within 30 seconds leaves
        // only the last one's reminder pending, not one per broadcast.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if (NetworkTools.isNetworkConnected(context)) {
            long diff = getDaysDiff(context);

            LOG.e("onReceive:" + diff);

            // Only these exact counts match: a diff of 3, 4 or 6 days, or a milestone already
            // notified, leaves mRunnable null and nothing is posted. Every count from 8 up shares
            // the single day-8 flag.
            if (diff == 2 && !SilentPushUtils.hasNotifiedDays(context, 2)) {
                mRunnable = new NotificationRunnable(context, 2);
            } else if (diff == 5 && !SilentPushUtils.hasNotifiedDays(context, 5)) {
                mRunnable = new NotificationRunnable(context, 5);
            } else if (diff == 7 && !SilentPushUtils.hasNotifiedDays(context, 7)) {
                mRunnable = new NotificationRunnable(context, 7);
            } else if (diff >= 8 && !SilentPushUtils.hasNotifiedDays(context, 8)) {
                mRunnable = new NotificationRunnable(context, 8);
            }
        }

        if (mRunnable != null) {
            mHandler.postDelayed(mRunnable, 30 * 1000);
        }
    }


    /**
     * Integer division truncates, so a last use 47 hours ago gives 1 day. A stored time of 0 means
     * no use was recorded, and the result stays 0, which matches no milestone.
     */
    private long getDaysDiff(Context context) {
        long diff = 0;
        long lastUsedTime = SilentPushUtils.getLastUsedTime(context);

        LOG.e("getLastUsedTime:" + lastUsedTime);

        if (lastUsedTime != 0) {
            diff = System.currentTimeMillis() - lastUsedTime;
            diff = diff / DateUtils.DAY_IN_MILLIS;
        }

        return diff;
    }

    static void showNotification(Context context, String days, String title, String content, int iconRes) {
        LOG.e("showNotification:");

        if (context == null) {
            return;
        }

        KAE.LogEvent(context, "push", "notification", "item", "day", days);
        Intent viewIntent = new Intent(context, MainActivity.class);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with flags 0 makes the system hand back an existing matching
        // PendingIntent if there is one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(getAlertIcon(context))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentText(content)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconRes));

        Notification notification = builder.build();
        // The fixed id 0 means each new reminder replaces the previous one instead of stacking.
        notificationManager.notify(0, notification);
        // Runs only after notify, so if getAlertIcon throws, the resource index is not advanced.
        SilentPushUtils.updateLastResIndex(context);
        KAE.LogEvent(context, "push_notification", "show", "page", "day", days);

    }

    /**
     * Looks up the drawable "ic_notif" by name in the app's own resources, falls back to
     * "ic_icon", and throws if neither exists; 0 is what getIdentifier returns for a missing name.
     */
    public static int getAlertIcon(Context context) {
        int icAlert = context.getResources().getIdentifier(
                "ic_notif", "drawable", context.getPackageName());

        if (icAlert == 0) {
            icAlert = context.getResources().getIdentifier(
                    "ic_icon", "drawable", context.getPackageName());
        }

        if (icAlert == 0) {
            throw new IllegalArgumentException("need ic_notif args in res/drawable/ic_notif.png");
        }

        return icAlert;
    }
}
