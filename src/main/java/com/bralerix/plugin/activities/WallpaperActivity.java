/*
 * Lists wallpaper addresses from a catalog request in a two-column grid and saves the one tapped.
 * The nested Fetcher keeps the list in static fields for the whole process, so later screens show
 * it without a request. While a fetch runs, the screen shows a loading hint and waits for
 * Fetcher's local broadcast, which its receiver turns into the grid or an error hint. The receiver
 * is registered in onCreate before any fetch starts and unregistered in onDestroy.
 */
package com.bralerix.plugin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.views.widgets.RatioImageView;
import com.ikeyboard.theme.PandaandBear.R;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The locker's wallpapers from the catalog. Choosing one stores its address as "bg_path" in the
 * "locker" preferences, which the lock screen loads as its background the next time it shows.
 */
public class WallpaperActivity extends BaseActivity {

    /**
     * Fetches the wallpaper list once per process and keeps it. Each outcome is announced with a
     * local broadcast: ACTION_LOADED when the list is there, ACTION_FAILED when the load failed.
     */
    public static class Fetcher {
        /**
         * Local broadcasts, so they never leave this process.
         */
        static final String ACTION_LOADED = "com.bralerix.plugin.wallpapers_loaded";
        static final String ACTION_FAILED = "com.bralerix.plugin.wallpapers_failed";

        /**
         * The wallpaper addresses, or null while not fetched.
         */
        private static List<String> sWallpapers;
        /**
         * Non-null only between enqueue and that request's callback, which is what lets initLoad
         * refuse to start a second fetch.
         */
        private static Call<ResultData<List<String>>> sCall;

        /**
         * Starts fetching the list unless it is already kept or a fetch is running (that one
         * announces its outcome).
         */
        public static void initLoad(Context context) {
            if (sWallpapers != null || sCall != null) {
                return;
            }
            // The callback keeps the application context rather than the caller's, so a screen
            // closed before the reply is not held by it.
            final Context appContext = context.getApplicationContext();
            sCall = RequestManager.getInstance().api().fetchWallpapers();
            sCall.enqueue(new RequestManager.Callback<ResultData<List<String>>>() {
                @Override
                public void success(Response<ResultData<List<String>>> response, ResultData<List<String>> result) {
                    // Cleared before announcing, so a later initLoad may fetch again; a reply
                    // whose data is null counts as a failure and leaves the list unfetched for the
                    // next screen to retry.
                    sCall = null;
                    sWallpapers = result.data;
                    announce(appContext, sWallpapers != null ? ACTION_LOADED : ACTION_FAILED);
                }

                @Override
                public void clientError(Response<ResultData<List<String>>> response, RequestManager.Error error, String message) {
                    // Each error kind first runs the base callback's handling, then clears the
                    // call and announces the failure.
                    super.clientError(response, error, message);
                    failed(appContext);
                }

                @Override
                public void serverError(Response<ResultData<List<String>>> response, String message) {
                    super.serverError(response, message);
                    failed(appContext);
                }

                @Override
                public void networkError(IOException e) {
                    super.networkError(e);
                    failed(appContext);
                }
            });
        }

        private static void failed(Context context) {
            // Clearing the call lets the next initLoad try again.
            sCall = null;
            announce(context, ACTION_FAILED);
        }

        private static void announce(Context context, String action) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    private RecyclerView mList;
    private TextView mHint;
    private LocalBroadcastManager mLbm;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than loaded is taken as a failure and replaces the hint text with
            // the network error.
            if (Fetcher.ACTION_LOADED.equals(intent.getAction())) {
                showWallpapers();
            } else {
                mHint.setText(R.string.connection_error_network);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        mList = (RecyclerView) findViewById(R.id.wallpaper_list);
        mHint = (TextView) findViewById(R.id.wallpaper_hint);
        mList.setLayoutManager(new GridLayoutManager(this, 2));

        mLbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter(Fetcher.ACTION_LOADED);
        filter.addAction(Fetcher.ACTION_FAILED);
        // Registered before the fetch is started below, so its outcome cannot be announced
        // unheard.
        mLbm.registerReceiver(mReceiver, filter);

        // A list kept from an earlier fetch is shown straight away.
        if (Fetcher.sWallpapers != null) {
            showWallpapers();
        } else {
            mHint.setText(R.string.wallpaper_loading);
            // Returns at once if a fetch is already running; that fetch's broadcast still reaches
            // this screen's receiver.
            Fetcher.initLoad(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLbm.unregisterReceiver(mReceiver);
    }

    /**
     * Reached only with a non-null list: from onCreate when one is kept, or on ACTION_LOADED,
     * which Fetcher sends only after storing a non-null list. An empty list shows the empty-data
     * hint over an empty grid.
     */
    private void showWallpapers() {
        List<String> wallpapers = Fetcher.sWallpapers;
        if (wallpapers.isEmpty()) {
            mHint.setText(R.string.empty_data);
            mHint.setVisibility(View.VISIBLE);
        } else {
            mHint.setVisibility(View.GONE);
        }
        mList.setAdapter(new WallpaperAdapter(wallpapers));
    }

    /**
     * apply writes the preference asynchronously, so closing the screen is not held up by the disk
     * write.
     */
    final void choose(String path) {
        getSharedPreferences("locker", Context.MODE_PRIVATE).edit()
                .putString("bg_path", path).apply();
        finish();
    }

    class WallpaperAdapter extends RecyclerView.Adapter<WallpaperHolder> {
        private final List<String> mWallpapers;

        WallpaperAdapter(List<String> wallpapers) {
            mWallpapers = wallpapers;
        }

        @Override
        public WallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallpaper, parent, false);
            return new WallpaperHolder(view);
        }

        @Override
        public void onBindViewHolder(WallpaperHolder holder, int position) {
            // The path is captured for this bind, so a recycled holder's listener always chooses
            // the item it now shows.
            final String path = mWallpapers.get(position);
            // Gray shows while loading and on error; DiskCacheStrategy.SOURCE keeps the downloaded
            // original on disk, so rebinding after a scroll need not download it again.
            Glide.with(WallpaperActivity.this).load(path)
                    .placeholder(R.color.default_gray)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.color.default_gray)
                    .into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mWallpapers.size();
        }
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        final RatioImageView image;

        WallpaperHolder(View itemView) {
            super(itemView);
            image = (RatioImageView) itemView.findViewById(R.id.wallpaper_image);
            // Portrait, like the screen the wallpaper fills.
            image.setRatio(0.5625F);
        }
    }
}
