/*
 * Carries one delayed reminder: it resolves the title, content and icon from SilentPushUtils when
 * it is built, and when it runs it shows the notification and then records the day milestone as
 * notified.
 */
package com.bralerix.plugin.receivers;

import android.content.Context;

import com.bralerix.plugin.utils.SilentPushUtils;

class NotificationRunnable implements Runnable {
    private int mDays;
    private Context mContext;
    private String mTitle;
    private String mContent;
    private int mIconRes;

    public NotificationRunnable(Context context, int days) {
        mDays = days;
        mTitle = context.getString(SilentPushUtils.getTitleRes(context));
        mContent = context.getString(SilentPushUtils.getContentRes(context));
        // Texts are resolved from the caller's context before the delay, while only the
        // application context is kept for use when the runnable fires.
        mContext = context.getApplicationContext();
        mIconRes = SilentPushUtils.getIconRes(context);
    }

    @Override
    public void run() {
        ConnectionChangeReceiver.showNotification(mContext, String.valueOf(mDays), mTitle, mContent, mIconRes);
        // Marked only after showNotification returns, so a throw there leaves the milestone
        // unmarked.
        SilentPushUtils.markNotifiedDays(mContext, true, mDays);
    }
}
