package com.zalrara.batterymodule.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The one main-thread clock of the charging screen's animations. Every registered callback runs
 * on the same tick, so all running animations redraw together in one frame.
 */
final class FrameTicker {
    /**
     * About 30 frames a second.
     */
    static final long FRAME_INTERVAL = 33;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final List<Callback> sCallbacks = new ArrayList<Callback>();
    private static final Runnable sTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The next tick is posted first, so a callback that leaves stops it again.
            sHandler.postDelayed(this, FRAME_INTERVAL);
            for (Callback callback : new ArrayList<Callback>(sCallbacks)) {
                callback.onFrame(now);
            }
        }
    };

    private FrameTicker() {
    }

    static void add(Callback callback) {
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
            sHandler.removeCallbacks(sTick);
            sHandler.postDelayed(sTick, FRAME_INTERVAL);
        }
    }

    static void remove(Callback callback) {
        sCallbacks.remove(callback);
        if (sCallbacks.isEmpty()) {
            sHandler.removeCallbacks(sTick);
        }
    }

    interface Callback {
        /**
         * now is SystemClock.uptimeMillis() of this tick.
         */
        void onFrame(long now);
    }
}
