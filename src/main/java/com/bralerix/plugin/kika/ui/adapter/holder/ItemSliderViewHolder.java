/*
 * Shows every item of a layout entry as a slide in the SliderLayout from home_item_slider, each
 * slide loading the item's image by URL. A tap on a slide is forwarded with that slide's item to
 * the listener from setOnSliderItemClickListener, which is read at tap time. Auto-cycling starts
 * only through startAutoCycle. clean both stops the cycling and drops the slides.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.online.RecommendSliderView;

import java.util.List;

public class ItemSliderViewHolder extends BaseViewHolder {
    /**
     * Receives the tapped slide view together with the item it was built from.
     */
    public interface OnSliderItemClickListener {
        void onClick(BaseSliderView sliderView, Item item);
    }

    public SliderLayout sliderLayout;
    OnSliderItemClickListener mOnSliderItemClickListener;

    public ItemSliderViewHolder(View itemView) {
        super(itemView);
        sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider_layout);
    }

    @Override
    public void setEntry(LayoutItemEntry entry) {
        if (entry != null) {
            initSlider(entry.getItems());
        }
    }

    /**
     * A null or empty list leaves no slides and the visibility from any earlier bind unchanged.
     */
    private void initSlider(List<Item> itemList) {
        if (sliderLayout == null) {
            return;
        }
        // Clears old slides first, so rebinding a recycled holder shows no slides of an earlier
        // entry.
        sliderLayout.removeAllSliders();
        if (itemList == null || itemList.size() == 0) {
            return;
        }
        // Visibility is set only on this path, so the slider is shown whenever at least one slide
        // is added, even if it was hidden before.
        sliderLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < itemList.size(); i++) {
            final RecommendSliderView view = new RecommendSliderView(itemView.getContext());
            // view and item are fresh final locals on each pass, so each slide's listener keeps
            // its own item rather than the last one in the list.
            final Item item = itemList.get(i);
            view.setUrl(item.image);
            view.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView sliderView) {
                    if (mOnSliderItemClickListener != null) {
                        mOnSliderItemClickListener.onClick(view, item);
                    }
                }
            });
            sliderLayout.addSlider(view);
        }
    }

    /**
     * Unlike the other methods, this has no null check, so the inflated layout must contain
     * R.id.slider_layout.
     */
    public void startAutoCycle() {
        sliderLayout.startAutoCycle();
    }

    /**
     * Stops cycling before removing the slides, leaving the holder empty and ready for a new
     * setEntry.
     */
    public void clean() {
        if (sliderLayout != null) {
            sliderLayout.stopAutoCycle();
            sliderLayout.removeAllSliders();
        }
    }

    public static ItemSliderViewHolder holder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ItemSliderViewHolder(view(inflater, parent, viewType));
    }

    public static View view(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_slider, parent, false);
    }

    public void setOnSliderItemClickListener(OnSliderItemClickListener onSliderItemClickListener) {
        this.mOnSliderItemClickListener = onSliderItemClickListener;
    }
}
