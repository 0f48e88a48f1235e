/*
 * Shows a grid of themes for one category, identified by a key taken from the launching intent.
 * onCreate resolves the key, wires a ThemeListAdapter into the recycler view, shows progress and
 * calls fetchList. fetchList enqueues the request and appends the returned themes on success; on
 * any error it swaps in a message whose click repeats the same request.
 */
package com.bralerix.plugin.kika.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.app.Category;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.model.app.ThemeList;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.ui.adapter.ThemeListAdapter;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryThemesActivity extends ToolBarActivity {

    UltimateRecyclerView mRecyclerView;

    ThemeListAdapter    mAdapter;

    private Category mCategory;

    private String mCategoryKey;

    /**
     * Each call is passed to addRequest after it is enqueued. The callback closes over
     * categoryKey, so a retry reuses the key of the request that failed.
     */
    final void fetchList(final String categoryKey) {
        final Call<ResultData<ThemeList>> call = RequestManager.getInstance().api().fetchCategoryThemes(categoryKey);
        call.enqueue(new RequestManager.Callback<ResultData<ThemeList>>() {

            private void showEmpty(String errMsg) {
                // Tapping the error text starts a fresh fetchList for the same key. The three
                // error callbacks below all route here after their base handling.
                mRecyclerView.showEmptyText(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchList(categoryKey);
                    }
                });
            }

            @Override
            public void success(Response<ResultData<ThemeList>> response, ResultData<ThemeList> body) {
                // Results are appended rather than replacing the list, so a successful retry adds
                // to whatever the adapter already holds.
                mAdapter.addAll(response.body().data.themeList);
            }

            @Override
            public void clientError(Response<ResultData<ThemeList>> response, RequestManager.Error error, String errMsg) {
                super.clientError(response, error, errMsg);
                showEmpty(errMsg);
            }

            @Override
            public void serverError(Response<ResultData<ThemeList>> response, String errMsg) {
                super.serverError(response, errMsg);
                showEmpty(errMsg);
            }

            @Override
            public void networkError(IOException e) {
                super.networkError(e);
                showEmpty(e.getMessage());
            }
        });
        addRequest(call);
    }

    /**
     * Only the string key and the title are set here, so an activity launched through this factory
     * takes the fallback key path in onCreate.
     */
    public static Intent newIntent(Context context, String categoryKey, String title) {
        Intent intent = new Intent(context, CategoryThemesActivity.class);
        intent.putExtra("key_category_key", categoryKey);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_category_themes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A parcelled Category takes precedence over the string extra, and its key is used unless
        // it is empty. Example: a category with key "" plus an extra of "abc" gives mCategoryKey
        // "abc".
        mCategory = getIntent().getParcelableExtra("key_category");
        if (mCategory != null) {
            mCategoryKey = mCategory.key;
        }

        if (TextUtils.isEmpty(mCategoryKey)) {
            mCategoryKey = getIntent().getStringExtra("key_category_key");
        }

        // Without a title extra, the activity keeps its default title.
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }

        mRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new ThemeListAdapter();
        mAdapter.setOnItemClickListener(new ThemeListAdapter.DefaultOnItemClickListener(this));
        GridLayoutManager layoutManager = new GridLayoutManager(this,
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_span_count));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Progress is shown before the request so the grid is not blank while waiting.
        mRecyclerView.showProgress();
        fetchList(mCategoryKey);
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        // Detaching the adapter lets the recycler view release its item views.
        mRecyclerView.setAdapter(null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation finishes with any shared element transition, and the item is still
            // passed to the base class.
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

}
