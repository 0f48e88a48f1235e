/*
 * Binds a single-item row: a card with the item's icon, its name and an action button. Taps on the
 * card report the entry's first Item through clickContent, and taps on the button go to the
 * listener set by setOnActionClickListener.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;

public class ItemLinearViewHolder extends BaseViewHolder {


    public CardView cardView;

    public AppCompatImageView imageIcon;
    public AppCompatTextView textTitle;

    public AppCompatImageButton buttonAction;
    /**
     * Kept apart from the base listener, so action-button taps never reach
     * OnItemEntryClickListener.
     */
    OnActionClickListener mOnActionClickListener;


    public ItemLinearViewHolder(View view) {
        super(view);

        cardView = (CardView) view.findViewById(R.id.card_view);
        imageIcon = (AppCompatImageView) view.findViewById(R.id.image_icon);
        buttonAction = (AppCompatImageButton) view.findViewById(R.id.item_action);
        textTitle = (AppCompatTextView) view.findViewById(R.id.text_title);
    }


    public static ItemLinearViewHolder holder(LayoutInflater layoutInflater,
                                              ViewGroup parent,
                                              int viewType) {
		return new ItemLinearViewHolder(view(layoutInflater, parent, viewType));
    }


    public static View view(LayoutInflater layoutInflater,
                            ViewGroup parent,
                            int viewType) {
        return layoutInflater.inflate(R.layout.home_item_linear, parent, false);
    }

    @Override
    public void setEntry(LayoutItemEntry entry) {

        // Only the first item of the entry is used, so the entry must hold at least one.
        final Item item = entry.getItems().get(0);
        textTitle.setText(item.name);
        // Listeners are replaced on every bind, so a recycled holder reports the item it shows
        // now, not one from an earlier bind.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickContent(v, item);
            }
        });

        // A failed icon load shows the default gray color.
        Glide.with(imageIcon.getContext()).load(item.image).error(R.color.default_gray).into(imageIcon);

        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mOnActionClickListener.onActionClick(v, item);
            }
        });
    }

    /**
     * Takes effect even after binding, because the button's click handler reads this field when it
     * runs, not at bind time.
     */
    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    public interface OnActionClickListener {
        void onActionClick(View view, Item item);
    }

}
