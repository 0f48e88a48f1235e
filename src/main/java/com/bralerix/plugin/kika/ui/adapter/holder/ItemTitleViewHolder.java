/*
 * Binds a layout entry's title to a heading row from home_item_title. A "more" control is shown
 * only when the entry has a URL, and tapping it passes the whole entry to the base holder's
 * clickContent.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;

public class ItemTitleViewHolder extends BaseViewHolder {

    AppCompatTextView mTextTitle;
    AppCompatTextView mTextMore;

    public ItemTitleViewHolder(View itemView) {
        super(itemView);
        mTextTitle = (AppCompatTextView) itemView.findViewById(R.id.text_title);
        mTextMore = (AppCompatTextView) itemView.findViewById(R.id.text_action_more);
    }

    @Override
    public void setEntry(final LayoutItemEntry entry) {
        // A null entry leaves the previous title and control state unchanged.
        if (entry != null) {
            mTextTitle.setText(entry.getTitle());
            if (TextUtils.isEmpty(entry.getUrl())) {
                // INVISIBLE rather than GONE keeps the control's space, so the title lays out the
                // same with or without a URL.
                mTextMore.setVisibility(View.INVISIBLE);
            } else {
                mTextMore.setVisibility(View.VISIBLE);
                // The click listener is attached only when a URL exists. A listener from an
                // earlier bind can stay on a hidden control, but an invisible view receives no
                // taps.
                mTextMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickContent(v, entry);
                    }
                });
            }
        }
    }

    public static ItemTitleViewHolder holder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ItemTitleViewHolder(view(inflater, parent, viewType));
    }

    public static View view(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return inflater.inflate(R.layout.home_item_title, parent, false);
    }
}
