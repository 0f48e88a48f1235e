/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdSize (not served by any registry).
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Full screen width, height chosen by the device (-1 and -2 as in AdMob).
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "smart_banner");

    private final int mWidth;
    private final int mHeight;
    private final String mName;

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    private AdSize(int width, int height, String name) {
        mWidth = width;
        mHeight = height;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
