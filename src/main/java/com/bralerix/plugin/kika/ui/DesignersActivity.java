/*
 * Shows a two-column grid of layout entries loaded from the server for this screen. onCreate wires
 * the recycler view to an adapter, onPostCreate starts the request, and the success callback
 * formats the returned layout list and hands it to that adapter. The adapter builds a dedicated
 * title holder for one view type and leaves every other type to LayoutListAdapter. onDestroy
 * detaches the adapter again.
 */
package com.bralerix.plugin.kika.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.LayoutList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.ui.adapter.LayoutListAdapter;
import com.bralerix.plugin.kika.ui.adapter.holder.BaseViewHolder;
import com.bralerix.plugin.kika.utils.DataUtils;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

import retrofit2.Call;
import retrofit2.Response;

public class DesignersActivity extends ToolBarActivity {

    private static final String TAG = DesignersActivity.class.getSimpleName();

    private Adapter mAdapter;

    private UltimateRecyclerView mRecyclerView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_designers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new Adapter();
        // Two spans per row, with no span lookup set here, so each item occupies one column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setSupportsChangeAnimations(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the adapter means the recycler view no longer references it once the activity
        // is destroyed.
        mRecyclerView.setAdapter(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Fetching here rather than early in onCreate guarantees mAdapter is already assigned
        // before the callback can call setList on it.
        fetchDesignerList();
    }

    private void fetchDesignerList() {
        Call<ResultData<LayoutList>> request = RequestManager.getInstance()
                .api().fetchDesignersPage();
        // Only the success path is handled; on any other outcome the grid keeps whatever the
        // adapter already holds.
        request.enqueue(new RequestManager.Callback<ResultData<LayoutList>>() {
            @Override
            public void success(Response<ResultData<LayoutList>> response, ResultData<LayoutList> data) {
                // The raw layoutList is passed through DataUtils.formatHomeLayoutData first, and
                // the adapter receives that formatted result rather than the server list itself.
                mAdapter.setList(DataUtils.formatHomeLayoutData(data.data.layoutList));
            }
        });
        // The call is handed to the base activity via addRequest after being enqueued.
        addRequest(request);
    }

    class Adapter extends LayoutListAdapter {

        Adapter() {
            super();
        }

        @Override
        public void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindNormalViewHolder(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateNormalViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                // title rows get their own holder
                case 2:
                    View view = inflater.inflate(R.layout.item_designers_title, parent, false);
                    holder = new TitleViewHolder(view);
                    break;
                default:
                    // Every view type other than 2 falls back to the superclass, so normal rows
                    // keep their shared layout and binding.
                    holder = super.onCreateNormalViewHolder(inflater, parent, viewType);
            }
            return holder;
        }
    }

    static class TitleViewHolder extends BaseViewHolder {

        public AppCompatImageView mImageAvatar;
        public AppCompatTextView mTextTitle;
        public AppCompatTextView mTextMore;

        public TitleViewHolder(View itemView) {
            super(itemView);
            mImageAvatar = (AppCompatImageView) itemView.findViewById(R.id.image_avatar);
            mTextTitle = (AppCompatTextView) itemView.findViewById(R.id.text_title);
            mTextMore = (AppCompatTextView) itemView.findViewById(R.id.text_action_more);
        }

        @Override
        public void setEntry(final LayoutItemEntry entry) {
            // A null entry leaves the title, the visibility of the more action and the click
            // listener exactly as they were last bound.
            if (entry != null) {
                mTextTitle.setText(entry.getTitle());
                // INVISIBLE rather than GONE keeps the space of the more action, so the title's
                // position does not change between entries with and without a URL.
                mTextMore.setVisibility(TextUtils.isEmpty(entry.getUrl()) ? View.INVISIBLE : View.VISIBLE);
                mTextMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickContent(v, entry);
                    }
                });
            }
        }
    }
}
