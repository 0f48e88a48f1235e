/*
 * Holds the row views of an online sound and fills the title and icon from a Sound, loading the
 * icon with Glide. mContainer and mButtonAction are only looked up here; binding does not touch
 * them.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.app.Sound;
import com.bralerix.plugin.views.widgets.RatioImageView;

public class SoundOnlineViewHolder extends RecyclerView.ViewHolder {
    public View mContainer;
    public RatioImageView mImageView;
    public AppCompatTextView mTextTitle;
    public AppCompatImageButton mButtonAction;

    public SoundOnlineViewHolder(View itemView) {
        super(itemView);
        mContainer = itemView.findViewById(R.id.container);
        mImageView = (RatioImageView) itemView.findViewById(R.id.image_view);
        mTextTitle = (AppCompatTextView) itemView.findViewById(R.id.text_title);
        mButtonAction = (AppCompatImageButton) itemView.findViewById(R.id.button_action);
    }

    public void bindNormalView(Sound sound) {
        mTextTitle.setText(sound.name);
        // The gray color shows while the icon loads and remains if the load fails, so a recycled
        // row never keeps the previous sound's icon.
        Glide.with(mImageView.getContext())
                .load(sound.icon)
                .placeholder(R.color.default_gray)
                .error(R.color.default_gray)
                .into(mImageView);
    }
}
