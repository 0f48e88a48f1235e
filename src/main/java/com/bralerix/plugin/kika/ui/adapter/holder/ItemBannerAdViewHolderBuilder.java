package com.bralerix.plugin.kika.ui.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the ad row of the layout lists (view types 8 and 9) from a RecommendViewItemBuilder,
 * which shows its loading view until the Native_home ad loads, also after it times out.
 */
public class ItemBannerAdViewHolderBuilder {

    private RecommendViewItemBuilder mRecommendViewItemBuilder;

    public ItemBannerAdViewHolder getAdViewHolder(Context context, int viewType) {
        mRecommendViewItemBuilder = new RecommendViewItemBuilder();
        View view = mRecommendViewItemBuilder.build(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // AdManager keeps the Native_home ad once it has loaded; a loaded one is shown at once,
        // otherwise the row stays in its loading state, also after the builder's timeout.
        if (mRecommendViewItemBuilder.nativeAd != null && mRecommendViewItemBuilder.nativeAd.isAdLoaded()) {
            mRecommendViewItemBuilder.onAdLoaded(mRecommendViewItemBuilder.nativeAd);
        }
        return new ItemBannerAdViewHolder(view, this);
    }

    /**
     * Drops the ad and stops the loading view.
     */
    public void clearAD() {
        if (mRecommendViewItemBuilder != null) {
            mRecommendViewItemBuilder.clear();
            mRecommendViewItemBuilder = null;
        }
    }
}
