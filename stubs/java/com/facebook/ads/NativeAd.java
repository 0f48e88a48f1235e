/*
 * Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (not served by any registry).
 * There is no ad service behind it: every load answers "no fill" (AdError code 1001) through the
 * listener, posted on the main thread, so no ad is ever loaded and no ad content exists.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    /**
     * An image of a loaded ad. The stand-in never loads one, so none is ever handed out.
     */
    public abstract static class Image {
        public abstract int getWidth();

        public abstract int getHeight();
    }

    /**
     * The star rating of a loaded ad; none is ever handed out either.
     */
    public abstract static class Rating {
        public abstract double getValue();

        public abstract double getScale();
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final String mPlacementId;
    private AdListener mAdListener;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Answers "no fill" through the listener set at the time the answer arrives.
     */
    public void loadAd() {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * A load never fills here, so no ad is ever loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    // The members below concern a loaded ad. None is ever loaded, so there is no view to track
    // and no content.

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    /**
     * The stand-in serves no images, so the view is left without one.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    @Override
    public String toString() {
        return "NativeAd{" + mPlacementId + "}";
    }
}
