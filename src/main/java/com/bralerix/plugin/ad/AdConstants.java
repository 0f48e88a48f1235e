package com.bralerix.plugin.ad;

/**
 * AdManager keys its maps by AdUnit ordinal and compares AdStrategy ordinals, so the order of the
 * constants matters: AdManager.mStrategy starts at 0, which makes Native_ins the default.
 */
public class AdConstants {

    public enum AdUnit {
        Ins_splash,
        Ins_active,
        Ins_more,
        Ins_locker,
        Native_recommend,
        Native_back,
        Native_home,
        Banner_main,
        Banner_detail,
        Banner_locker
    }

    public enum AdType {
        Facebook,
        Admob
    }

    /**
     * Native_ins: with Facebook installed, every unit loads a Facebook native ad, and interstitial
     * units show it full screen.
     */
    public enum AdStrategy {
        Native_ins
    }
}
