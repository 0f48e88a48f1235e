/*
 * Wraps a load-more RecyclerView in a FrameLayout together with a SwipeRefreshLayout and a
 * ViewStubCompat that holds an empty/progress panel. init reads the XML attributes and inflates
 * the fixed container layout into this view. It then applies padding and the refresh setting,
 * inflates the stub once and installs a DefaultEmptyViewCallback. setAdapter registers a data
 * observer whose callbacks run updateHelperDisplays, which shows the stub with the empty-data
 * string when the adapter reports it should display empty and hides it otherwise. An
 * EmptyViewCallback draws the panel's contents by toggling its progress bar, label and button, and
 * it can be replaced through setEmptyViewCallback.
 */
package com.bralerix.plugin.kika.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.ViewStubCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.R.styleable;

import java.lang.ref.WeakReference;

public class UltimateRecyclerView extends FrameLayout {

    /**
     * Stub for the empty/progress panel. It is inflated in init, so later setVisibility calls on
     * it act on the inflated panel rather than inflating again.
     */
    private ViewStubCompat mViewStub;

    protected AutoMoreRecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    private EmptyViewCallback mEmptyViewCallback;

    protected boolean mEnableSwipeRefresh;
    /**
     * Weak handle to the panel inflated from mViewStub; every callback call reads the panel
     * through get().
     */
    private WeakReference<View> mStubViewRef;

    /**
     * Uniform padding in pixels; when it is nonzero it overrides the four per-side values below.
     */
    protected int mRecyclerViewPadding;
    protected int mRecyclerViewPaddingTop;
    protected int mRecyclerViewPaddingBottom;
    protected int mRecyclerViewPaddingLeft;
    protected int mRecyclerViewPaddingRight;
    protected boolean mClipToPadding;

    public UltimateRecyclerView(Context context) {
        super(context);
        init(null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Shared by all three constructors. Without attributes every setting falls back to zero or
     * false and the stock empty layout is used. It must finish before any public method runs,
     * since they all dereference the views found here.
     */
    private void init(AttributeSet attrs) {
        final int layout;
        if (attrs != null) {
            // The TypedArray is recycled in finally so it is released even if reading an attribute
            // throws.
            TypedArray ta = getContext().obtainStyledAttributes(
                    attrs,
                    styleable.UltimateRecyclerView);
            try {
                mEnableSwipeRefresh = ta.getBoolean(styleable.UltimateRecyclerView_enableSwipeRefresh, false);
                // getDimension returns pixels as a float, and the int cast truncates, so 10.5
                // becomes 10.
                mRecyclerViewPadding = (int) ta.getDimension(styleable.UltimateRecyclerView_recyclerViewPadding, 0);
                mRecyclerViewPaddingTop = (int) ta.getDimension(styleable.UltimateRecyclerView_paddingTop, 0);
                mRecyclerViewPaddingBottom = (int) ta.getDimension(styleable.UltimateRecyclerView_paddingBottom, 0);
                mRecyclerViewPaddingLeft = (int) ta.getDimension(styleable.UltimateRecyclerView_paddingLeft, 0);
                mRecyclerViewPaddingRight = (int) ta.getDimension(styleable.UltimateRecyclerView_paddingRight, 0);
                mClipToPadding = ta.getBoolean(styleable.UltimateRecyclerView_clipToPadding, false);
                // A custom empty-panel layout can be supplied; without one the stock empty layout
                // is used.
                layout = ta.getResourceId(styleable.UltimateRecyclerView_emptyLayout, R.layout.empty_view_empty);
            } finally {
                ta.recycle();
            }
        } else {
            mEnableSwipeRefresh = false;
            mRecyclerViewPadding = 0;
            mRecyclerViewPaddingTop = 0;
            mRecyclerViewPaddingLeft = 0;
            mRecyclerViewPaddingRight = 0;
            mRecyclerViewPaddingBottom = 0;
            mClipToPadding = false;
            layout = R.layout.empty_view_empty;
        }
        // Inflating with this as root attaches the container's children directly, so the lookups
        // below search the new subtree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ultimate_recycler_view, this);
        mRecyclerView = (AutoMoreRecyclerView) view.findViewById(R.id.ultimate_recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ultimate_swipe_refresh_layout);
        mViewStub = (ViewStubCompat) view.findViewById(R.id.view_stub);
        // The layout resource must be set before inflate() below, which reads it.
        mViewStub.setLayoutResource(layout);
        mSwipeRefreshLayout.setEnabled(mEnableSwipeRefresh);
        // Example: a recyclerViewPadding of 8 px gives 8 on every side and ignores paddingTop.
        // With it at 0, left 4 and top 2 give padding (4, 2, 0, 0).
        if (mRecyclerViewPadding != 0) {
            mRecyclerView.setPadding(mRecyclerViewPadding, mRecyclerViewPadding, mRecyclerViewPadding, mRecyclerViewPadding);
        } else {
            mRecyclerView.setPadding(mRecyclerViewPaddingLeft, mRecyclerViewPaddingTop, mRecyclerViewPaddingRight, mRecyclerViewPaddingBottom);
        }
        mRecyclerView.setClipToPadding(mClipToPadding);
        // Inflating here means the panel exists from construction on, so the callbacks can look up
        // its children without inflating it themselves.
        mStubViewRef = new WeakReference<>(mViewStub.inflate());
        // Default callback; replace it with setEmptyViewCallback after construction.
        setEmptyViewCallback(new DefaultEmptyViewCallback(this));
    }

    /**
     * Shows or hides the empty view.
     */
    final void updateHelperDisplays() {
        // With no adapter nothing changes, so the panel keeps whatever visibility it had.
        if (mRecyclerView.getAdapter() != null) {
            if (mRecyclerView.getAdapter().displayEmpty()) {
                mViewStub.setVisibility(View.VISIBLE);
                // Each data change that leaves the adapter empty resets the label to the
                // empty-data string. Through the default callback it also hides the progress bar
                // and the button, overriding an earlier showProgress or showEmptyText.
                mEmptyViewCallback.showEmpty(this, mStubViewRef.get(), getContext().getString(R.string.empty_data));
            } else {
                mViewStub.setVisibility(View.GONE);
            }
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public View getEmptyView() {
        return mStubViewRef.get();
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return mRecyclerView.getItemAnimator();
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Each non-null adapter gets a fresh observer; data changes it reports afterwards re-run
     * updateHelperDisplays.
     */
    public void setAdapter(AutoMoreRecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            // Change, range-change, insert and remove notifications each call super and then
            // updateHelperDisplays. Moves are not overridden, so they leave the panel as it is.
            mRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateHelperDisplays();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    updateHelperDisplays();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    updateHelperDisplays();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    updateHelperDisplays();
                }
            });
        }
        // Sets the initial state. With no adapter or zero normal items the panel is made visible
        // at once, without calling the empty callback, so it shows whatever content it already
        // has. The panel is never hidden here.
        if (adapter == null || adapter.getNormalItemCount() == 0) {
            mViewStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing null makes showEmptyText and showProgress do nothing, since both check for it.
     */
    public void setEmptyViewCallback(EmptyViewCallback emptyViewCallback) {
        mEmptyViewCallback = emptyViewCallback;
    }

    /**
     * Keeps the flag and the SwipeRefreshLayout's enabled state in step; disabling blocks the
     * pull-to-refresh gesture.
     */
    public void setEnableSwipeRefresh(boolean enableSwipeRefresh) {
        mEnableSwipeRefresh = enableSwipeRefresh;
        mSwipeRefreshLayout.setEnabled(mEnableSwipeRefresh);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mRecyclerView.setItemAnimator(animator);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void setOnLoadMoreListener(AutoMoreRecyclerView.OnLoadMoreListener listener) {
        mRecyclerView.setOnLoadMoreListener(listener);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRecyclerViewBackgroundColor(int color) {
        mRecyclerView.setBackgroundColor(color);
    }

    public void setRefreshing(boolean isRefreshing) {
        mSwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    /**
     * Does nothing unless the current animator is a SimpleItemAnimator, e.g. when it is null or a
     * custom ItemAnimator. Call it after setItemAnimator for it to affect a replaced animator.
     */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(supportsChangeAnimations);
        }
    }

    /**
     * Shows the caller's text and wires the button to clickListener. Unlike updateHelperDisplays
     * it does not change the stub's visibility.
     */
    public void showEmptyText(CharSequence text, OnClickListener clickListener) {
        if (mEmptyViewCallback != null) {
            mEmptyViewCallback.showEmpty(this, mStubViewRef.get(), text, clickListener);
        }
    }

    /**
     * Switches the panel to its spinner. Like showEmptyText it leaves the stub's own visibility
     * unchanged, so the panel must already be visible to be seen.
     */
    public void showProgress() {
        if (mEmptyViewCallback != null) {
            mEmptyViewCallback.showProgress(this, mStubViewRef.get());
        }
    }

    /**
     * Stock callback that works on views found by id inside the panel. Any view that is not found
     * is skipped, so a custom empty layout may omit some of them.
     */
    static public class DefaultEmptyViewCallback implements EmptyViewCallback {

        final private UltimateRecyclerView owner;

        public DefaultEmptyViewCallback(UltimateRecyclerView owner) {
            this.owner = owner;
        }

        /**
         * Hides the progress bar, shows the empty layout with the given text and hides its button,
         * leaving no action for the user.
         */
        @Override
        public void showEmpty(UltimateRecyclerView view, View stubView, CharSequence text) {
            ProgressBar pb = (ProgressBar) stubView.findViewById(R.id.progress_bar);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
            View emptyView = stubView.findViewById(R.id.empty_layout_empty);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                TextView textEmpty = (TextView) emptyView.findViewById(R.id.empty_text_label);
                Button btnEmpty = (Button) emptyView.findViewById(R.id.empty_btn_empty);
                if (textEmpty != null) {
                    textEmpty.setText(text);
                }
                if (btnEmpty != null) {
                    btnEmpty.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Works like the three-argument form but attaches clickListener to the button instead of
         * hiding it. The button's visibility is left unchanged, so a button hidden by the other
         * form stays hidden.
         */
        @Override
        public void showEmpty(UltimateRecyclerView view, View stubView, CharSequence text, OnClickListener clickListener) {
            ProgressBar pb = (ProgressBar) stubView.findViewById(R.id.progress_bar);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
            View emptyView = stubView.findViewById(R.id.empty_layout_empty);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                TextView textEmpty = (TextView) emptyView.findViewById(R.id.empty_text_label);
                Button btnEmpty = (Button) emptyView.findViewById(R.id.empty_btn_empty);
                if (textEmpty != null) {
                    textEmpty.setText(text);
                }
                if (btnEmpty != null) {
                    btnEmpty.setOnClickListener(clickListener);
                }
            }
        }

        /**
         * The inverse of showEmpty: it shows the progress bar and hides the empty layout, while
         * the label and button keep their state.
         */
        @Override
        public void showProgress(UltimateRecyclerView view, View stubView) {
            ProgressBar pb = (ProgressBar) stubView.findViewById(R.id.progress_bar);
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }
            View emptyView = stubView.findViewById(R.id.empty_layout_empty);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Package-private contract for drawing the panel. Each method receives the widget and the
     * panel view, so one implementation can serve several widgets.
     */
    interface EmptyViewCallback {
        void showEmpty(UltimateRecyclerView view, View stubView, CharSequence text);

        void showEmpty(UltimateRecyclerView view, View stubView, CharSequence text, OnClickListener clickListener);

        void showProgress(UltimateRecyclerView view, View stubView);
    }
}
