/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdView (not served by any registry): a plain
 * empty View. There is no ad service behind it: every load answers "no fill"
 * (AdRequest.ERROR_CODE_NO_FILL) through the listener, posted on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    // Size and unit make no difference to an answer that is always "no fill".

    public void setAdSize(AdSize adSize) {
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
     * A destroyed view reports nothing more.
     */
    public void destroy() {
        mAdListener = null;
    }
}
