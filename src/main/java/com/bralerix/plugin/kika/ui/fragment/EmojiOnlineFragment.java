/*
 * Online emoji list. After the view is created, it sets up a one-column grid with an
 * EmojiOnlineAdapter, shows progress and calls fetch. The response goes to updateUI, which keeps
 * only emojis whose package DataUtils does not report as downloaded and passes them to the
 * adapter. Errors and empty responses show a message through the base error, whose click calls
 * fetch again. Clicking a row opens its url through GooglePlay and logs which part was clicked.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.model.app.Emoji;
import com.bralerix.plugin.kika.model.app.EmojiList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.ui.adapter.EmojiOnlineAdapter;
import com.bralerix.plugin.kika.utils.DataUtils;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class EmojiOnlineFragment extends BaseOnlineFragment implements EmojiOnlineAdapter.OnActionClickListener {

    private EmojiOnlineAdapter mEmojiOnlineAdapter;
    /**
     * mData is the list passed to setList, and onViewClick resolves click positions against it.
     */
    private List<Emoji> mData = new LinkedList<>();

    /**
     * Example: three emojis with one already downloaded leave two in mData. The empty check looks
     * at the unfiltered list, so a list where every emoji is downloaded reaches setList as an
     * empty mData.
     */
    synchronized final void updateUI(List<Emoji> list) {
        if (list == null || list.size() == 0) {
            if (getContext() != null) {
                error(getString(R.string.empty_data));
            }
        } else {
            // A fetch after the view is made again replaces the list.
            mData.clear();
            for (Emoji emoji : list) {
                if (!DataUtils.hasDownloaded(emoji.pkgName)) {
                    mData.add(emoji);
                }
            }
            if (mEmojiOnlineAdapter != null) {
                mEmojiOnlineAdapter.setList(mData);
            }
        }
    }

    @Override
    protected void fetch() {
        // Progress is not shown here because onViewCreated and the base error's retry click both
        // show it before calling fetch.
        Call<ResultData<EmojiList>> call = RequestManager.getInstance().api().fetchEmojis();
        call.enqueue(new RequestManager.Callback<ResultData<EmojiList>>() {
            @Override
            public void networkError(IOException exception) {
                if (getContext() != null)
                    error(getString(R.string.connection_error_network));
            }

            @Override
            public void clientError(Response<ResultData<EmojiList>> response, RequestManager.Error error, String errorMessage) {
                super.clientError(response, error, errorMessage);
                error(errorMessage);
            }

            @Override
            public void serverError(Response<ResultData<EmojiList>> response, String errorMessage) {
                error(errorMessage);
            }

            @Override
            public void success(Response<ResultData<EmojiList>> response, ResultData<EmojiList> data) {
                updateUI(data.data.emojiList);
            }
        });
        addRequest(call);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recycler_view_layout, container, false);
        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        resetPadding(mUltimateRecyclerView.getRecyclerView());
        return view;
    }

    @Override
    public void onViewClick(View view, int position) {
        // Positions at or past the size of mData are ignored.
        if (mData != null && mData.size() > position) {
            GooglePlay.startGooglePlayOrByBrowser(getContext(), mData.get(position).url);
            Map<String, String> params = new HashMap<>();
            params.put("n", mData.get(position).name);
            params.put("i", String.valueOf(position));
            String type = "emoji_card";
            // An image button in a row counts as the download button; any other view is logged as
            // a card click.
            if (view instanceof AppCompatImageButton) {
                type = "download";
            }
            KAE.LogEvent(getContext(), "emoji_online", type, "item", params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Span count 1 gives a single-column list.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        mUltimateRecyclerView.setLayoutManager(manager);
        mEmojiOnlineAdapter = new EmojiOnlineAdapter();
        mEmojiOnlineAdapter.setOnActionClickListener(this);
        mUltimateRecyclerView.setAdapter(mEmojiOnlineAdapter);
        mUltimateRecyclerView.showProgress();
        // fetch runs only after the adapter is attached, so a result can be shown as soon as it
        // arrives.
        fetch();
    }
}
