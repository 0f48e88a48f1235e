package com.bralerix.plugin.kika.ui.fragment;

import android.view.View;

import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

/**
 * A page of the store's tabs. Pages that show a list keep it in mUltimateRecyclerView and load it
 * in fetch(); error() shows a message with a retry that fetches again.
 */
public abstract class BaseNavigationFragment extends BaseFragment {

    protected UltimateRecyclerView mUltimateRecyclerView;

    protected void fetch() {
    }

    protected void error(String errorMessage) {
        if (mUltimateRecyclerView != null) {
            mUltimateRecyclerView.showEmptyText(errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUltimateRecyclerView.showProgress();
                    fetch();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUltimateRecyclerView != null) {
            mUltimateRecyclerView.setAdapter(null);
            mUltimateRecyclerView = null;
        }
    }
}
