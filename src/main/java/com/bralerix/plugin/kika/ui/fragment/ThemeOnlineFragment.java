/*
 * Fetches the theme page layout from the server and shows it in a two-column grid, where the shape
 * of each row depends on its entry. onCreateView builds the grid, the adapter and the span rule,
 * then shows progress. onActivityCreated calls fetch afterwards, so the adapter exists before a
 * reply arrives. A successful reply stores the raw list in mHomePageLayoutList, and updateUI turns
 * it into entries with DataUtils.formatHomeLayoutData before handing them to the adapter; every
 * failure ends in error.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.LayoutItem;
import com.bralerix.plugin.kika.model.app.LayoutList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.ui.adapter.LayoutListAdapter;
import com.bralerix.plugin.kika.utils.DataUtils;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ThemeOnlineFragment extends BaseOnlineFragment {

    /**
     * Raw layout list from the last successful reply. updateUI reads this field instead of taking
     * a parameter, so it must be set first, as the success callback does.
     */
    List<LayoutItem> mHomePageLayoutList;
    LayoutListAdapter mCategoryHomeAdapter;

    @Override
    protected void fetch() {
        Call<ResultData<LayoutList>> call = RequestManager.getInstance().api().fetchThemePage();
        call.enqueue(new RequestManager.Callback<ResultData<LayoutList>>() {

            @Override
            public void success(Response<ResultData<LayoutList>> response, ResultData<LayoutList> result) {
                mHomePageLayoutList = result.data.layoutList;
                updateUI();
            }

            @Override
            public void clientError(Response<ResultData<LayoutList>> response, RequestManager.Error error, String msg) {
                super.clientError(response, error, msg);
                error(msg);
            }

            @Override
            public void serverError(Response<ResultData<LayoutList>> response, String msg) {
                error(msg);
            }

            @Override
            public void networkError(IOException e) {
                // The stack trace is printed, and the network message is shown only while a
                // context is attached.
                e.printStackTrace();
                if (getContext() != null) {
                    error(getString(com.ikeyboard.theme.PandaandBear.R.string.connection_error_network));
                }
            }
        });
        addRequest(call);
    }

    /**
     * Formatting happens here, not in the callback. A null or empty result shows the empty-data
     * message and leaves the adapter unchanged. Nothing is set if the adapter was never created.
     */
    final synchronized void updateUI() {
        List<LayoutItemEntry> list = DataUtils.formatHomeLayoutData(mHomePageLayoutList);
        if (list == null || list.size() == 0) {
            if (getContext() != null) {
                error(getString(com.ikeyboard.theme.PandaandBear.R.string.empty_data));
            }
            return;
        }
        if (mCategoryHomeAdapter != null) {
            mCategoryHomeAdapter.setList(list);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fetch runs after the activity is created. By then onCreateView has built the adapter
        // that updateUI fills.
        fetch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(com.ikeyboard.theme.PandaandBear.R.layout.fragment_theme_online, container, false);
        mUltimateRecyclerView = (UltimateRecyclerView)root.findViewById(com.ikeyboard.theme.PandaandBear.R.id.recycler_view);

        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mUltimateRecyclerView.setLayoutManager(manager);
        mCategoryHomeAdapter = new LayoutListAdapter();

        // Single items take one column, everything else spans the full row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, two consecutive single items share a row, each taking 1.
                // Any other entry returns 2 and fills its own row.
                return mCategoryHomeAdapter.isSingleItemView(position) ?
                        1 : manager.getSpanCount();
            }
        });

        resetPadding(mUltimateRecyclerView.getRecyclerView());
        mUltimateRecyclerView.setAdapter(mCategoryHomeAdapter);

        mUltimateRecyclerView.showProgress();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The adapter is notified before super.onDestroyView tears down the view.
        mCategoryHomeAdapter.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume reach the adapter after the fragment's own handling.
        mCategoryHomeAdapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCategoryHomeAdapter.onResume();
    }
}
