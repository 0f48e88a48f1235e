/*
 * Builds the home recommendation view that hosts a native ad. build clears the previous view and
 * ad, inflates recommend_view_layout with its loading animation running, and requests the
 * Native_home ad through AdManager with this builder as the ad's listener. onAdLoaded fills the ad
 * into the view and swaps the loading view for the ad view. onError can come from the ad or from
 * the three-second timer; it marks the attempt finished and notifies ObserverManager with code
 * 20001. view, loadContainer, fbAdView and nativeAd belong only to the latest build, and clear
 * nulls them.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.ad.AdTasks;
import com.bralerix.plugin.kika.common.buriedpoint.BuriedPointEvent;
import com.bralerix.plugin.kika.common.notice.ObserverManager;
import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.widget.EmojiArtFaceBookAdLoadingView;
import com.bralerix.plugin.managers.AdManager;

/**
 * Builds the home recommendation view. It shows a loading view until the native ad loads; after 3
 * s with none, onError marks the attempt finished and the loading view stays.
 */
public class RecommendViewItemBuilder implements AdListener {
    /**
     * Becomes true once the current attempt ends through a load or an error; the timer reads it so
     * it reports no error after a successful load.
     */
    boolean adLoadFinished = false;
    NativeAd nativeAd;
    /**
     * onError resets this to false.
     */
    public boolean faceBookIsValid = false;
    private View view;
    private BuriedPointEvent buriedPointEvent;
    private int adsFlagIconPosition = 0;
    private EmojiArtFaceBookAdLoadingView loadContainer;
    private View fbAdView;

    /**
     * Shows exactly one of the ad view and the loading view; does nothing if either view was not
     * found or has already been cleared.
     */
    private void dealView(boolean adLoaded) {
        if (fbAdView != null && loadContainer != null) {
            if (!adLoaded) {
                fbAdView.setVisibility(View.GONE);
                loadContainer.setVisibility(View.VISIBLE);
            } else {
                fbAdView.setVisibility(View.VISIBLE);
                loadContainer.setVisibility(View.GONE);
            }
        }
    }

    private View inflateAdView(Context context) {
        // Inflated with a null parent, so the caller must attach the returned view; the view field
        // also marks which build is current for the callbacks and the timer.
        view = LayoutInflater.from(context).inflate(R.layout.recommend_view_layout, null);
        loadContainer = (EmojiArtFaceBookAdLoadingView) view.findViewById(R.id.load_container);
        fbAdView = view.findViewById(R.id.includeLayoutFbLayout);
        loadContainer.start();
        KAE.LogEvent(context, "home", "ad_show", "item");
        return inflateFaceBookAdView(context);
    }

    /**
     * Detaches this builder as listener before unregistering, so a late callback from the old ad
     * cannot touch a newer view.
     */
    private void clearAd(boolean clear) {
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.unregisterView();
            nativeAd = null;
        }
    }

    private void clear(boolean clear) {
        clearAd(clear);
        if (loadContainer != null) {
            loadContainer.cancel();
        }
        // Nulling view makes onAdLoaded and onError skip callbacks that arrive after clearing,
        // since both check view first.
        loadContainer = null;
        view = null;
        fbAdView = null;
    }

    private View inflateFaceBookAdView(final Context context) {
        if (view == null) {
            return null;
        }
        try {
            AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_home.ordinal());
            nativeAd = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_home.ordinal());
            if (nativeAd != null) {
                nativeAd.setAdListener(this);
            }
            adLoadFinished = false;
            // Captured so the timer can tell whether build ran again before it fired; after a
            // rebuild, view differs and the old timer does nothing.
            final View built = view;
            // Treat the ad as failed if it has not loaded within 3 seconds, unless the view was
            // built again since.
            HandlerService.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adLoadFinished && view == built) {
                        if (nativeAd != null) {
                            // Removes the listener first so that a load arriving after the timeout
                            // is not applied on top of the error.
                            nativeAd.setAdListener(null);
                        }
                        RecommendViewItemBuilder.this.onError(null, null);
                    }
                }
            }, 3000);
            if (adLoadFinished) {
                AdTasks.inflateAd(nativeAd, view, context, view.getHeight(), adsFlagIconPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public View build(Context context) {
        // Clearing first stops the previous ad's listener and loading animation before the new
        // view takes over the fields.
        clear(true);
        return inflateAdView(context);
    }

    public void clear() {
        clear(false);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A cleared builder, whose view is null, ignores the error and sends no notification.
        if (view != null && view.getContext() != null) {
            faceBookIsValid = false;
            adLoadFinished = true;
            ObserverManager.getInstance().notify(20001, 0L, 0L, null);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (view != null && view.getContext() != null) {
            adLoadFinished = true;
            try {
                AdTasks.inflateAd(nativeAd, view, view.getContext(), view.getHeight(), adsFlagIconPosition);
                // The loading animation is cancelled and the views swapped only if inflateAd did
                // not throw; otherwise the loading view stays up.
                if (loadContainer != null) {
                    loadContainer.cancel();
                }
                dealView(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    public void setBuriedPointEvent(BuriedPointEvent buriedPointEvent) {
        this.buriedPointEvent = buriedPointEvent;
    }

    public void setAdsFlagIconPosition(int adsFlagIconPosition) {
        this.adsFlagIconPosition = adsFlagIconPosition;
    }
}
