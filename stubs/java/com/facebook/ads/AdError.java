/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.AdError (not served by any registry).
 * The stand-in only ever reports "no fill" (code 1001).
 */
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError(1001);

    private final int errorCode;

    private AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
