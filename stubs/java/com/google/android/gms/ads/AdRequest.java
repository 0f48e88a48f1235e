/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdRequest (not served by any registry).
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = new HashSet<>(builder.mTestDevices);
    }

    public static final class Builder {
        private final Set<String> mTestDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
