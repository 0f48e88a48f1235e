package com.bralerix.plugin.ad;

/**
 * Callbacks of one ad load or show through AdManager.
 */
public interface AdListener {
    /**
     * The load has started; the argument tells whether the ad view is still hidden.
     */
    void onAdStartLoad(boolean viewHidden);

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdClosed();

    void onAdClicked();
}
