/*
 * Home page fragment that loads the home layout from the server and shows it in a two-column grid.
 * onCreateView builds the list, adapter and span lookup and shows progress. onActivityCreated
 * calls fetch, and its callback either stores the layout list and calls updateUI or shows an error
 * message. updateUI formats the list and hands it to the adapter. Pause, resume and view
 * destruction are passed on to the adapter.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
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

public class CategoryHomeFragment extends BaseNavigationFragment {
    LayoutListAdapter mCategoryHomeAdapter;
    /**
     * Raw layout list from the last successful fetch; updateUI formats it again on each call.
     */
    List<LayoutItem> mHomePageLayoutList;

    public static CategoryHomeFragment newInstance() {
        return new CategoryHomeFragment();
    }

    /**
     * When formatting yields nothing, an empty-data message is shown instead of the list.
     * getContext is checked because getString needs an attached fragment.
     */
    synchronized final void updateUI() {
        List<LayoutItemEntry> list = DataUtils.formatHomeLayoutData(mHomePageLayoutList);
        if (list == null || list.size() == 0) {
            if (getContext() != null) {
                error(getString(R.string.empty_data));
            }
        } else if (mCategoryHomeAdapter != null) {
            mCategoryHomeAdapter.setList(list);
        }
    }

    @Override
    protected void fetch() {
        mUltimateRecyclerView.showProgress();
        Call<ResultData<LayoutList>> call = RequestManager.getInstance().api().fetchHomePage();
        call.enqueue(new RequestManager.Callback<ResultData<LayoutList>>() {
            @Override
            public void networkError(IOException exception) {
                // Only this branch reads a local string, so only it checks the context; the other
                // failures pass errorMessage through as given.
                if (getContext() != null)
                    error(getString(R.string.connection_error_network));
            }

            @Override
            public void clientError(Response<ResultData<LayoutList>> response, RequestManager.Error error, String errorMessage) {
                super.clientError(response, error, errorMessage);
                error(errorMessage);
            }

            @Override
            public void serverError(Response<ResultData<LayoutList>> response, String errorMessage) {
                error(errorMessage);
            }

            @Override
            public void success(Response<ResultData<LayoutList>> response, ResultData<LayoutList> data) {
                mHomePageLayoutList = data.data.layoutList;
                updateUI();
            }
        });
        addRequest(call);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has created the adapter and list that the callback fills.
        fetch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.category_fragment_home, container, false);
        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.home_list);

        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mUltimateRecyclerView.setLayoutManager(manager);

        mCategoryHomeAdapter = new LayoutListAdapter();

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items the adapter marks as single take one column and all others span the full
                // width; with span count 2, a single item gets 1 and any other item gets 2.
                return mCategoryHomeAdapter.isSingleItemView(position) ? 1 : manager.getSpanCount();
            }
        });
        mUltimateRecyclerView.setAdapter(mCategoryHomeAdapter);
        mUltimateRecyclerView.showProgress();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Adapter hooks run before super on destroy and pause, and after super on resume.
        mCategoryHomeAdapter.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        mCategoryHomeAdapter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCategoryHomeAdapter.onResume();
    }
}
