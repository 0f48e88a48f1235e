/*
 * Shows the sounds offered by the server in a two-column grid, leaving out any whose package
 * DataUtils reports as downloaded. onCreateView finds the recycler view, and onViewCreated then
 * builds the adapter, shows progress and calls fetch, so the adapter exists before a reply can
 * arrive. The request callback hands a successful list to updateUI and sends server, client and
 * network failures to error. updateUI fills mData, which is the list the adapter shows, and
 * onViewClick reads it by position to open the store page and log an analytics event.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.model.app.Sound;
import com.bralerix.plugin.kika.model.app.SoundList;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.ui.adapter.SoundOnlineAdapter;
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

public class SoundOnlineFragment extends BaseOnlineFragment implements SoundOnlineAdapter.OnActionClickListener {

    private SoundOnlineAdapter mSoundOnlineAdapter;
    /**
     * Holds the filtered sounds now on screen. Each updateUI clears and refills it.
     */
    private List<Sound> mData = new LinkedList<>();

    /**
     * Null or empty input shows the empty-data message and leaves the current grid untouched. The
     * getContext check keeps getString, which needs the host's resources, from running while the
     * fragment is detached. If the adapter has not been built yet, the list is dropped.
     */
    final synchronized void updateUI(List<Sound> list) {
        if (list == null || list.size() == 0) {
            if (getContext() != null) {
                error(getString(com.ikeyboard.theme.PandaandBear.R.string.empty_data));
            }
            return;
        }

        if (mSoundOnlineAdapter != null) {
            // Only show sounds that are not installed yet. A fetch after the view is made again
            // replaces the list.
            mData.clear();
            for (Sound sound : list) {
                if (!DataUtils.hasDownloaded(sound.pkgName)) {
                    // The adapter receives this same list, so positions in onViewClick index into
                    // it.
                    mData.add(sound);
                }
            }
            mSoundOnlineAdapter.setList(mData);
        }
    }

    @Override
    protected void fetch() {
        // A success always goes through updateUI, so a null or empty soundList is reported as
        // empty data. Each failure override ends in error.
        Call<ResultData<SoundList>> call = RequestManager.getInstance().api().fetchSounds();
        call.enqueue(new RequestManager.Callback<ResultData<SoundList>>() {

            @Override
            public void serverError(Response<ResultData<SoundList>> response, String msg) {
                error(msg);
            }

            @Override
            public void clientError(Response<ResultData<SoundList>> response, RequestManager.Error error, String msg) {
                super.clientError(response, error, msg);
                error(msg);
            }

            @Override
            public void networkError(IOException e) {
                if (getContext() != null) {
                    error(getString(com.ikeyboard.theme.PandaandBear.R.string.connection_error_network));
                }
            }

            @Override
            public void success(Response<ResultData<SoundList>> response, ResultData<SoundList> result) {
                updateUI(result.data.soundList);
            }
        });
        addRequest(call);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.ikeyboard.theme.PandaandBear.R.layout.fragment_recycler_view_layout, container, false);
        mUltimateRecyclerView = (UltimateRecyclerView)root.findViewById(com.ikeyboard.theme.PandaandBear.R.id.recycler_view);
        resetPadding(mUltimateRecyclerView.getRecyclerView());
        return root;
    }

    @Override
    public void onViewClick(View view, int pos) {
        // The bounds check drops taps on positions past the current list, for example pos 3 when
        // mData holds 3 sounds after a refill.
        if (mData != null && mData.size() > pos) {
            GooglePlay.startGooglePlayOrByBrowser(getContext(), mData.get(pos).url);
            // The sound name is logged under n and its grid position under i.
            Map<String, String> params = new HashMap<>();
            params.put("n", mData.get(pos).name);
            params.put("i", String.valueOf(pos));
            String event;
            // An image button in a card counts as the download button, and any other view counts
            // as a card tap. Both open the same store page and differ only in the logged event.
            if (view instanceof AppCompatImageButton) {
                event = "download";
            } else {
                event = "sound_card";
            }
            KAE.LogEvent(getContext(), "sound_online", event, "item", params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Two cards per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        mUltimateRecyclerView.setLayoutManager(manager);
        mSoundOnlineAdapter = new SoundOnlineAdapter();
        mSoundOnlineAdapter.setOnActionClickListener(this);
        mUltimateRecyclerView.setAdapter(mSoundOnlineAdapter);
        // The adapter and its listener are set before fetch, so the first reply does not find a
        // null adapter in updateUI.
        mUltimateRecyclerView.showProgress();
        fetch();
    }
}
