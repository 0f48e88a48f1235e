package com.bralerix.plugin.kika.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Kept started while DownloadManager has downloads (start_flag 1) and stopped when its pool is
 * empty (start_flag 2).
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("start_flag", 0) == 2) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
