/*
 * Shows a list of banners as an image slider inside a RecyclerView row. The static view and holder
 * methods inflate the row layout and wrap it. setEntry fills the SliderLayout with one slide per
 * banner, and clean stops auto-cycling and empties it. Each slide's click passes the banner's jump
 * target and index to StickerUtils.gotoStickerDetailActivity and logs the banner name. Old slides
 * are removed before new ones are added, so one holder can be bound again with another list.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.model.app.Banner;
import com.bralerix.plugin.kika.online.RecommendSliderView;
import com.bralerix.plugin.kika.sticker.StickerUtils;

import java.util.List;

public class StickerSliderViewHolder extends RecyclerView.ViewHolder {
    public SliderLayout sliderLayout;

    public StickerSliderViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the id is absent, which is why the other methods check
        // sliderLayout first.
        sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider_layout);
    }

    public static StickerSliderViewHolder holder(LayoutInflater inflater, ViewGroup group) {
        return new StickerSliderViewHolder(view(inflater, group));
    }

    private void initSlider(List<Banner> banners) {
        // A null or empty list leaves the slider as it was, with its old slides and visibility
        // unchanged.
        if (sliderLayout == null || banners == null || banners.size() == 0) {
            return;
        }
        sliderLayout.removeAllSliders();
        sliderLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < banners.size(); i++) {
            final RecommendSliderView sliderView = new RecommendSliderView(itemView.getContext());
            final Banner banner = banners.get(i);
            // banner and index are captured per slide, so each listener reports its own position;
            // for example, the third banner passes index 2.
            final int index = i;
            sliderView.setUrl(banners.get(i).bannerPic);

            sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView view) {
                    StickerUtils.gotoStickerDetailActivity(sliderView.getContext(), banner.jumpTarget, index);
                    KAE.LogEvent(sliderView.getContext(), "sticker_recommend", "banner", "item", "name", banner.bannerName);
                }
            });
            sliderLayout.addSlider(sliderView);
        }
    }

    public static View view(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.home_item_slider, group, false);
    }

    /**
     * Stops auto-cycling and drops every slide but keeps sliderLayout, so a later setEntry can
     * fill it again.
     */
    public void clean() {
        if (sliderLayout != null) {
            sliderLayout.stopAutoCycle();
            sliderLayout.removeAllSliders();
        }
    }

    public void setEntry(List<Banner> banners) {
        if (banners != null) {
            initSlider(banners);
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        if (sliderLayout != null) {
            sliderLayout.setPadding(left, top, right, bottom);
        }
    }
}
