/*
 * Binds the first item of a layout entry to a single theme card inflated from home_item_single,
 * showing the item's name and image. A tap on the card goes to the base holder's clickContent. A
 * tap on the card's action control goes to the listener set through setOnActionClickListener. That
 * listener field is read at tap time, so setting it after binding still takes effect.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.widget.SingleThemeView;

public class ItemSingleViewHolder extends BaseViewHolder {

    SingleThemeView mSingleThemeView;

    /**
     * Optional; while it is null, taps on the card's action control do nothing.
     */
    OnActionClickListener mOnActionClickListener;

    public interface OnActionClickListener {
        void onActionClick(View view, Item item);
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.mOnActionClickListener = onActionClickListener;
    }

    public ItemSingleViewHolder(View itemView) {
        super(itemView);
        mSingleThemeView = (SingleThemeView) itemView.findViewById(R.id.item);
    }

    @Override
    public void setEntry(LayoutItemEntry entry) {
        // A null entry leaves the title, image and listeners of the previous bind in place.
        if (entry != null) {
            // Only index 0 is read, so the entry must hold at least one item, and any further
            // items are not shown.
            final Item item = entry.getItems().get(0);
            mSingleThemeView.setTitle(item.name);
            mSingleThemeView.setImage(item.image);
            mSingleThemeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickContent(v, item);
                }
            });
            mSingleThemeView.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionClickListener != null) {
                        mOnActionClickListener.onActionClick(v, item);
                    }
                }
            });
        }
    }

    public static ItemSingleViewHolder holder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ItemSingleViewHolder(view(inflater, parent, viewType));
    }

    public static View view(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_single, parent, false);
    }

    /**
     * Skips the call when the inflated layout had no R.id.item and the lookup returned null.
     */
    public void setRatio(float ratio) {
        if (mSingleThemeView != null) {
            mSingleThemeView.setRatio(ratio);
        }
    }
}
