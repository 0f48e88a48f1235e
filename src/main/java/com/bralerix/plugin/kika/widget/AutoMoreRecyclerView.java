package com.bralerix.plugin.kika.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView that tells its OnLoadMoreListener when a scroll comes to rest with the last item
 * in view. Its adapters describe their "normal" items; UltimateRecyclerView asks them through
 * displayEmpty() whether to show the empty view.
 */
public class AutoMoreRecyclerView extends RecyclerView {

    private OnLoadMoreListener mOnLoadMoreListener;

    public AutoMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return (Adapter) super.getAdapter();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mOnLoadMoreListener != null && isLastItemVisible()) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private boolean isLastItemVisible() {
        RecyclerView.Adapter adapter = super.getAdapter();
        int childCount = getChildCount();
        if (adapter == null || adapter.getItemCount() == 0 || childCount == 0) {
            return false;
        }
        View lastChild = getChildAt(childCount - 1);
        return getChildAdapterPosition(lastChild) == adapter.getItemCount() - 1;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Maps the RecyclerView items one to one onto the normal items the subclass describes.
     */
    public static abstract class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        public abstract int getNormalItemCount();

        public int getNormalItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateNormalViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

        public abstract void onBindNormalViewHolder(VH holder, int position);

        /**
         * Whether the list has nothing to show, so the empty view should be shown instead.
         */
        public boolean displayEmpty() {
            return getNormalItemCount() == 0;
        }

        @Override
        public int getItemCount() {
            return getNormalItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return getNormalItemViewType(position);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateNormalViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            onBindNormalViewHolder(holder, position);
        }
    }
}
