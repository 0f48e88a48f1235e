package com.bralerix.plugin.utils;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.App;

import net.afpro.lockerbase.LockConfig;

/**
 * The Ins_locker interstitial shown when the locker is turned on. When it closes while
 * App.waitAdForLock is set, the locker locks.
 */
public class LockScreenInterstitial {
    public static final LockScreenInterstitial instance = new LockScreenInterstitial();

    private final AdListener mAdListener = new AdListener() {
        @Override
        public void onAdStartLoad(boolean viewHidden) {

        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdLoadFailed() {

        }

        @Override
        public void onAdClosed() {
            if (App.waitAdForLock) {
                App.waitAdForLock = false;
                LockConfig.locker.lock();
            }
        }

        @Override
        public void onAdClicked() {

        }
    };

    private LockScreenInterstitial() {
    }

    public void load() {
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_locker.ordinal());
    }

    /**
     * Whether an interstitial was shown; when it was, closing it reaches the listener above.
     */
    public boolean show() {
        return AdManager.getInstance().showInterstitialAd(AdConstants.AdUnit.Ins_locker.ordinal(),
                mAdListener);
    }
}
