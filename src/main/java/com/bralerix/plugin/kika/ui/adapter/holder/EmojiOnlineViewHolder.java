/*
 * Holds the views of one emoji row, looked up once in the constructor, and fills the title and
 * picture from an Emoji in bindNormalView.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.app.Emoji;
import com.bralerix.plugin.views.widgets.RatioImageView;

public class EmojiOnlineViewHolder extends RecyclerView.ViewHolder {
    public View mContainer;
    public RatioImageView mImageView;
    public AppCompatTextView mTextTitle;
    /**
     * Found here but not bound by bindNormalView, so callers wire it themselves through this
     * public field.
     */
    public AppCompatImageButton mButtonAction;

    public EmojiOnlineViewHolder(View view) {
        super(view);
        mContainer = view.findViewById(R.id.container);
        mImageView = (RatioImageView) view.findViewById(R.id.image_view);
        mTextTitle = (AppCompatTextView) view.findViewById(R.id.text_title);
        mButtonAction = (AppCompatImageButton) view.findViewById(R.id.button_action);
    }

    public void bindNormalView(Emoji emoji) {
        mTextTitle.setText(emoji.name);

        // If the icon fails to load, Glide shows the default gray color instead.
        Glide.with(mImageView.getContext()).load(emoji.icon).error(R.color.default_gray).into(mImageView);
    }


}
