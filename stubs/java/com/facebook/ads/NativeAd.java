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
    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * The star rating of a loaded ad.
     */
    public static class Rating {
        private final double value;
        private final double scale;

        Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final String mPlacementId;
    private AdListener mAdListener;
    private View mRegisteredView;

    public NativeAd(Context context, String placementId) {
        mContext = context;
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

    // The content getters below describe a loaded ad. None is ever loaded, so there is none.

    public void registerViewForInteraction(View view) {
        mRegisteredView = view;
    }

    public void unregisterView() {
        mRegisteredView = null;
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
