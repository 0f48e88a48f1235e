/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (not served by any
 * registry): a plain empty View.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is ever loaded here, so there is no media to show.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
