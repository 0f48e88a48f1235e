/*
 * Creates, on first use, one process-wide instance holding a Handler bound to the main Looper.
 * Double-checked locking on the volatile field means concurrent first calls still create only one
 * instance, and anything posted to the handler runs on the main thread.
 */
package com.bralerix.plugin.kika.common.service;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by everything that posts work there.
 */
public class HandlerService {

    private static volatile HandlerService sInstance;

    private final Handler mMainHandler;

    private HandlerService() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static HandlerService getInstance() {
        if (sInstance == null) {
            synchronized (HandlerService.class) {
                if (sInstance == null) {
                    sInstance = new HandlerService();
                }
            }
        }
        return sInstance;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }
}
