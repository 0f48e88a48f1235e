package com.zalrara.batterymodule.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.zalrara.batterymodule.BatteryLockScreenManager;
import com.zalrara.batterymodule.activity.BatteryActivity;

/**
 * Runs while the charging screen is on and shows BatteryActivity whenever the screen turns on or
 * off with the charger connected. An intent with the action "com.zalrara.batterymodule" (sent by
 * BatteryLockScreenManager.setOpen(false)) stops it.
 */
public class ScreenStatusService extends Service {
    private static final String ACTION_STOP = "com.zalrara.batterymodule";
    private BroadcastReceiver mScreenReceiver;

    public static void startService(Context context) {
        context.startService(new Intent(context, ScreenStatusService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isCharging() && BatteryLockScreenManager.getInstance().isOpen() && !BatteryActivity.isStarted) {
                    Intent activity = new Intent(ScreenStatusService.this, BatteryActivity.class);
                    activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(activity);
                }
            }
        };
        // Screen on and off reach only receivers registered at run time.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mScreenReceiver);
        super.onDestroy();
    }

    /**
     * The charger is connected when the sticky battery broadcast names a power source.
     */
    private boolean isCharging() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
