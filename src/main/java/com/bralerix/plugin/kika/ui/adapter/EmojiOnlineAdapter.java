/*
 * Shows a list of Emoji items in an AutoMoreRecyclerView. setList replaces the rows and redraws
 * the view. Each row is inflated from emoji_online_item and filled by EmojiOnlineViewHolder. A tap
 * on a row's action button or on its container is passed, with the row position, to one
 * OnActionClickListener. Click handlers are only attached while binding, so the listener must be
 * set before rows are bound.
 */
package com.bralerix.plugin.kika.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.app.Emoji;
import com.bralerix.plugin.kika.ui.adapter.holder.EmojiOnlineViewHolder;
import com.bralerix.plugin.kika.widget.AutoMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for online emoji rows. The adapter holds its own copy of the list, filled only through
 * setList.
 */
public class EmojiOnlineAdapter extends AutoMoreRecyclerView.Adapter {


    /**
     * Lock taken only by setList, around clearing, refilling and the redraw notice.
     */
    private final Object mObject = new Object();

    private List<Emoji> mOnlineData = new ArrayList<>();

    @Override
    public int getNormalItemCount() {
        return mOnlineData == null ? 0 : mOnlineData.size();
    }


    /**
     * Clearing before copying makes each call a full replacement, not an append. A null argument
     * makes ArrayList.addAll throw after the old rows have already been cleared.
     */
    public void setList(List<Emoji> list) {
        synchronized (mObject) {
            mOnlineData.clear();
            mOnlineData.addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateNormalViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.emoji_online_item, parent, false);
        return new EmojiOnlineViewHolder(itemView);
    }

    @Override
    public void onBindNormalViewHolder(RecyclerView.ViewHolder holderParams, final int position) {
        // A position at or past the size, such as 5 in a list of 5, is skipped instead of failing
        // in get.
        if (holderParams == null || mOnlineData == null || position >= mOnlineData.size()) {
            return;
        }
        Emoji entity = mOnlineData.get(position);
        final EmojiOnlineViewHolder holder = (EmojiOnlineViewHolder) holderParams;
        holder.bindNormalView(entity);
        // The position is captured when the row is bound, so a click reports the index the row had
        // at its last bind. With no listener set, no handlers are attached.
        if (mOnActionClickListener != null) {
            holder.mButtonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionClickListener.onViewClick(holder.mButtonAction, position);
                }
            });
            holder.mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionClickListener.onViewClick(holder.mContainer, position);
                }
            });
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mOnActionClickListener = listener;
    }

    OnActionClickListener mOnActionClickListener;

    public interface OnActionClickListener {
        void onViewClick(View view, int position);
    }
}
