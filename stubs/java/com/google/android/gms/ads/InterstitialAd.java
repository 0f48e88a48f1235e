/*
 * Stand-in for AdMob's com.google.android.gms.ads.InterstitialAd (not served by any registry).
 * There is no ad service behind it: every load answers "no fill" (AdRequest.ERROR_CODE_NO_FILL)
 * through the listener, posted on the main thread, so it is never loaded and show() is never
 * reached.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * A load never fills here.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
