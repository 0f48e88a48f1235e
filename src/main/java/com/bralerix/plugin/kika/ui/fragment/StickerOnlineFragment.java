/*
 * Runs two independent requests, one for banners and one for stickers, whose replies can arrive in
 * either order. Banners go straight into the adapter head, while stickers pass through updateUI,
 * which checks them against the stickers stored in shared preferences. onViewCreated creates the
 * adapter and then calls fetch, so both callbacks find it set. mNormalData is the one list shared
 * by updateUI, the adapter and both click handlers, so a position from the adapter indexes it
 * directly.
 */
package com.bralerix.plugin.kika.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.download.DownloadManager;
import com.bralerix.plugin.kika.download.Downloader;
import com.bralerix.plugin.kika.model.app.BannerList;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.kika.model.app.StickerList;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.sticker.StickerDownloadListener;
import com.bralerix.plugin.kika.sticker.StickerManager;
import com.bralerix.plugin.kika.sticker.StickerUtils;
import com.bralerix.plugin.kika.ui.adapter.StickersOnlineAdapter;
import com.bralerix.plugin.kika.ui.adapter.holder.StickerOnlineViewHolder;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists recommended stickers in a single column, with a banner head. Stickers already saved
 * locally are left out. Tapping a card opens its detail screen, and its action button starts its
 * download or opens Google Play.
 */
public class StickerOnlineFragment extends BaseOnlineFragment implements StickersOnlineAdapter.OnItemClickListener {

    /**
     * Created in onViewCreated. The fetch callbacks and the pause and resume forwards all use it,
     * so they depend on the view having been made.
     */
    StickersOnlineAdapter mStickerOnlineAdapter;
    /**
     * 非头部的数据
     */
    private List<Sticker> mNormalData = new LinkedList<>();

    @Override
    protected void fetch() {
        // Only success is overridden for banners, so a failed banner request shows no error from
        // this fragment.
        Call<ResultData<BannerList>> bannersCall = RequestManager.getInstance().api().fetchBanners();
        bannersCall.enqueue(new RequestManager.Callback<ResultData<BannerList>>() {

            @Override
            public void success(Response<ResultData<BannerList>> response, ResultData<BannerList> result) {
                // notifyDataSetChanged follows setHeadData so the grid redraws with the new head.
                mStickerOnlineAdapter.setHeadData(result.data.bannerList);
                mStickerOnlineAdapter.notifyDataSetChanged();
            }
        });
        addRequest(bannersCall);

        // Stickers are handled like the sound list. A success goes through updateUI, and each
        // failure ends in error. The network message is looked up only while a context is
        // attached, so getString can reach resources.
        Call<ResultData<StickerList>> stickersCall = RequestManager.getInstance().api().fetchStickers();
        stickersCall.enqueue(new RequestManager.Callback<ResultData<StickerList>>() {


            @Override
            public void serverError(Response<ResultData<StickerList>> response, String msg) {
                error(msg);
            }

            @Override
            public void success(Response<ResultData<StickerList>> response, ResultData<StickerList> result) {
                updateUI(result.data.stickerList);
            }

            @Override
            public void clientError(Response<ResultData<StickerList>> response, RequestManager.Error error, String msg) {
                super.clientError(response, error, msg);
                error(msg);
            }

            @Override
            public void networkError(IOException e) {
                if (getContext() != null) {
                    error(getString(com.ikeyboard.theme.PandaandBear.R.string.connection_error_network));
                }
            }
        });
        addRequest(stickersCall);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(com.ikeyboard.theme.PandaandBear.R.layout.fragment_recycler_view_layout, container, false);
        mUltimateRecyclerView = (UltimateRecyclerView)root.findViewById(com.ikeyboard.theme.PandaandBear.R.id.recycler_view);

        resetPadding(mUltimateRecyclerView.getRecyclerView());
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A span count of 1 gives one card per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(),1);

        mUltimateRecyclerView.setLayoutManager(manager);
        mStickerOnlineAdapter = new StickersOnlineAdapter();
        mStickerOnlineAdapter.setOnItemClickListener(this);
        mUltimateRecyclerView.setAdapter(mStickerOnlineAdapter);

        mUltimateRecyclerView.showProgress();

        fetch();
    }

    /**
     * Null or empty input shows the empty-data message and does not clear the list. contains
     * relies on Sticker's equals to match a server sticker with a stored one. For example, if the
     * server sends 5 stickers and 2 match stored ones, mNormalData ends with the other 3 in server
     * order.
     */
    final synchronized void updateUI(List<Sticker> list) {
        if (list == null || list.size() == 0) {
            if (getContext() != null) {
                error(getString(com.ikeyboard.theme.PandaandBear.R.string.empty_data));
            }
            return;
        }
        if (mStickerOnlineAdapter != null) {
            List<Sticker> localLists = StickerManager.getInstance().loadLocalStickerFromSharedPreferences();

            // Skip stickers that are already stored locally. A fetch after the view is made again
            // replaces the list.
            mNormalData.clear();
            for (Sticker sticker : list) {
                if (!localLists.contains(sticker)) {
                    // Each kept sticker is flagged as not downloaded, so onViewClick will act on
                    // its button.
                    sticker.hasDownload = false;
                    // The adapter is handed this same list.
                    mNormalData.add(sticker);
                }
            }
            mStickerOnlineAdapter.setOnlineData(mNormalData);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from the adapter and indexes mNormalData. The detail screen receives the
        // sticker in that slot together with the position.
        Sticker sticker = mNormalData.get(position);
        StickerUtils.gotoStickerDetailActivity(getContext(), sticker, position);
        KAE.LogEvent(getContext(), "sticker_recommend","details","item","name",mNormalData.get(position).name);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume reach the adapter after the fragment's own handling.
        mStickerOnlineAdapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mStickerOnlineAdapter.onResume();
    }

    @Override
    public void onViewClick(StickerOnlineViewHolder holder, int position) {
        Sticker sticker = mNormalData.get(position);
        // Stickers flagged as downloaded ignore the button. The analytics event is logged before
        // the install path is chosen, so a Google Play jump is counted as well.
        if (!sticker.hasDownload) {
            Map<String,String> params = new HashMap<String, String>();
            params.put("name",sticker.name);
            params.put("index",String.valueOf(position));
            KAE.LogEvent(getContext(), "sticker_recommend","download_click","item",params);
            // Stays null on the Google Play path, which skips the download setup below. The same
            // null check also covers a null returned by Sticker.newDownloader.
            Downloader downloader = null;
            // Channel type 5 stickers are installed through Google Play
            if (sticker.channelType == 5) {
                GooglePlay.gotoGooglePlay(getContext(), sticker.jumpTarget);
            } else {
                downloader = Sticker.newDownloader(getContext(), sticker);
            }
            if (downloader != null) {

                // Two listeners are attached: a StickerDownloadListener and the tapped view
                // holder. The sticker is stored as the download object, and the worker runs at
                // minimum thread priority. All of this is set before DownloadManager.start.
                downloader.putListener(new StickerDownloadListener());
                downloader.getLoadInfo().setDownloadObj(sticker);
                downloader.setPriority(Thread.MIN_PRIORITY);
                downloader.getLoadInfo().setType(1);
                downloader.putListener(holder);
                DownloadManager.getInstance().start(downloader);
            }

        }
    }
}
