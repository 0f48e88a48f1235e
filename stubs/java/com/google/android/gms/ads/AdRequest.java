/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdRequest (not served by any registry).
 */
package com.google.android.gms.ads;

public class AdRequest {
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * No ad is ever served here, so test devices make no difference.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
