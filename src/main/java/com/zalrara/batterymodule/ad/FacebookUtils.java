package com.zalrara.batterymodule.ad;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the charging screen's native ads. The latest ad of each unit id stays in nativeAdMap, so
 * a screen opened later can show an ad loaded before it (the screen checks isAdLoaded); every
 * callback goes to the listeners added.
 */
public class FacebookUtils {
    public static final Map<String, NativeAd> nativeAdMap = new HashMap<String, NativeAd>();
    private static FacebookUtils mInstance;
    private final List<AdListener> mAdListeners = new ArrayList<AdListener>();

    private FacebookUtils() {
    }

    public static FacebookUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookUtils();
        }
        return mInstance;
    }

    /**
     * Starts a new load for the unit id. The ad is built on the application context because it
     * is kept in the static map after the caller is gone.
     */
    public void loadFacebookNativeAd(Context context, String unitId) {
        NativeAd nativeAd = new NativeAd(context.getApplicationContext(), unitId);
        nativeAdMap.put(unitId, nativeAd);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                for (AdListener listener : copyListeners()) {
                    listener.onError(ad, adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                for (AdListener listener : copyListeners()) {
                    listener.onAdLoaded(ad);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                for (AdListener listener : copyListeners()) {
                    listener.onAdClicked(ad);
                }
            }
        });
        nativeAd.loadAd();
    }

    public void addAdListener(AdListener listener) {
        mAdListeners.add(listener);
    }

    /**
     * Drops the listener the closing screen added (the context itself when it is one).
     */
    public void removeAdListener(Context context) {
        mAdListeners.remove(context);
    }

    /**
     * A listener may call removeAdListener from its callback, so callbacks run over a copy.
     */
    private List<AdListener> copyListeners() {
        return new ArrayList<AdListener>(mAdListeners);
    }
}
