/*
 * Shows the details of one online sticker pack and lets the user download it. The sticker arrives
 * either as a parcelable extra or by key, which is then fetched from the server. buildUi fills the
 * views in one of two ways. For an installed channel-5 pack it reads the resources of that other
 * app. Otherwise it loads remote images with Glide. It then chooses which of three download
 * controls to show. Tapping download either opens Google Play or starts a Downloader through
 * DownloadManager, and DetailStickerDownloadListener mirrors progress and the final state into the
 * buttons.
 */
package com.bralerix.plugin.kika.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.download.DownloadInfo;
import com.bralerix.plugin.kika.download.DownloadListener;
import com.bralerix.plugin.kika.download.DownloadManager;
import com.bralerix.plugin.kika.download.Downloader;
import com.bralerix.plugin.kika.glide.ImeGlideModule.ImeRequestListener;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.kika.model.app.StickerList;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.sticker.StickerDownloadListener;
import com.bralerix.plugin.kika.utils.GooglePlay;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class StickerOnlineDetailActivity extends BaseActivity implements View.OnClickListener {

    Button mBtnStickerDownload;
    Button mBtnStickerDownloaded;

    ProgressBar mProgressStickerDownload;

    TextView mTextDownloadPercent;

    RelativeLayout mLayoutDownload;

    Sticker mEntry;
    private String mStickerKey;

    ProgressBar mProgressBar;
    private Downloader mDownloader;

    private DetailStickerDownloadListener mDownloadListener;
    private int mPosition = 0;

    private ImageView mImagePreview;
    private ImageView mImageStickerIcon;

    private TextView mTextStickerName;
    private TextView mTextStickerDesc;

    void buildUi() {
        // Stays null unless createPackageContext succeeds; a null context skips the whole resource
        // branch and leaves name, description and images unset.
        Context context = null;

        mProgressBar.setVisibility(View.GONE);
        if (mEntry == null) return;
        // A downloaded channel-5 sticker is a separate app named by jumpTarget, so its text and
        // images come from that app's own resources rather than from the network.
        if (mEntry.channelType == 5 && mEntry.hasDownload) {
            try {
                // CONTEXT_IGNORE_SECURITY allows loading another package's code and resources into
                // this context so its Resources can be read.
                context = createPackageContext(mEntry.jumpTarget,
                        Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    // getIdentifier resolves a resource by name inside the jumpTarget package, so
                    // the other app must define app_name, sticker_desc, keyboard_show and ic_icon.
                    int resId = resources.getIdentifier("app_name", "string",
                            mEntry.jumpTarget);
                    mTextStickerName.setText(resources.getString(resId));
                    resId = resources.getIdentifier("sticker_desc", "string",
                            mEntry.jumpTarget);
                    mTextStickerDesc.setText(resources.getString(resId));
                    int drawableId = resources.getIdentifier("keyboard_show",
                            "drawable", mEntry.jumpTarget);
                    Drawable drawable = ContextCompat.getDrawable(context, drawableId);
                    if (drawable != null) {
                        mImagePreview.setImageDrawable(drawable);
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mImagePreview
                                .getLayoutParams();
                        int imageWidth = getResources().getDisplayMetrics().widthPixels;
                        // Scales the preview to full screen width and keeps the drawable's aspect
                        // ratio; for example, a 540x960 drawable on a 1080-pixel-wide screen gives
                        // 1080 / 540 * 960 = 1920. The 1.0f forces float division so narrow
                        // drawables don't truncate to zero.
                        int imageHeight = (int) (imageWidth * 1.0f / width * height);
                        layoutParams.height = imageHeight;
                        layoutParams.width = imageWidth;
                        mImagePreview.setLayoutParams(layoutParams);
                    }
                    mImagePreview.setVisibility(View.VISIBLE);
                    resId = resources.getIdentifier("ic_icon", "drawable",
                            mEntry.jumpTarget);
                    mImageStickerIcon.setImageDrawable(ContextCompat.getDrawable(context, resId));
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        } else {
            // Remote path: the icon shows a gray color as both placeholder and error image.
            Glide.with(this)
                    .load(mEntry.icon)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.color.default_gray)
                    .placeholder(R.color.default_gray)
                    .into(mImageStickerIcon);

            // Shown while the HD preview loads; both listener callbacks hide it again, on success
            // or on error.
            mProgressBar.setVisibility(View.VISIBLE);
            Glide.with(mImagePreview
                    .getContext()).load(mEntry.hdImage)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new ImeRequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            super.onException(e, model, target, isFirstResource);
                            mProgressBar.setVisibility(View.GONE);
                            // Returning false leaves Glide's default handling in place, so the
                            // error drawable or bitmap is still set on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            super.onResourceReady(resource, model, target, isFromMemoryCache, isFirstResource);
                            mProgressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(mImagePreview);

            mTextStickerName.setText(mEntry.name);
            mTextStickerDesc.setText(mEntry.description);
        }

        // The downloader lookup key depends on the channel: channel 1 uses zipPackage, the others
        // use stickerKey. A non-null result is treated as a download already under way.
        if (mEntry.channelType == 1) {
            mDownloader = DownloadManager.getInstance().getDownloader(mEntry.zipPackage);
        } else {
            mDownloader = DownloadManager.getInstance().getDownloader(mEntry.stickerKey);
        }

        // The downloaded state needs hasDownload plus either an existing local file or channel 5,
        // since an installed-app pack has no local file. Otherwise a known downloader shows the
        // progress layout and re-attaches listeners; with neither, the plain download button is
        // shown.
        if (mEntry.hasDownload && ((!TextUtils.isEmpty(mEntry.localPath)
                && new File(mEntry.localPath).exists())
                || mEntry.channelType == 5)) {
            mBtnStickerDownload.setVisibility(View.GONE);
            mLayoutDownload.setVisibility(View.GONE);
            mBtnStickerDownloaded.setVisibility(View.VISIBLE);
        } else if (mDownloader != null) {
            mBtnStickerDownload.setVisibility(View.GONE);
            mLayoutDownload.setVisibility(View.VISIBLE);
            mProgressStickerDownload.setVisibility(View.VISIBLE);
            // A single listener instance is reused so onDestroy can remove exactly the one that
            // was attached.
            if (mDownloadListener == null) {
                mDownloadListener = new DetailStickerDownloadListener();
            }
            mDownloader.putListener(mDownloadListener);
            mDownloader.putListener(new StickerDownloadListener());
        } else {
            mBtnStickerDownload.setVisibility(View.VISIBLE);
            mLayoutDownload.setVisibility(View.GONE);
            mProgressStickerDownload.setVisibility(View.GONE);
        }

        if (mEntry != null) {
            KAE.LogEvent(this, "sticker_details", "show", "page", "n", mEntry.name);
        }
    }

    /**
     * Loads the sticker asynchronously by key and keeps only the first entry of the returned list.
     * buildUi runs even when the list is empty; mEntry then stays null and buildUi only hides the
     * progress bar.
     */
    private void fetch(String key) {
        final Call<ResultData<StickerList>> call = RequestManager.getInstance().api().fetchStickerDetail(key);
        call.enqueue(new RequestManager.Callback<ResultData<StickerList>>() {
            @Override
            public void success(Response<ResultData<StickerList>> response, ResultData<StickerList> data) {

                List<Sticker> list = data.data.stickerList;
                if (list != null && list.size() > 0) {
                    mEntry = list.get(0);
                }
                buildUi();
            }
        });
        // Hands the call to BaseActivity's addRequest.
        addRequest(call);
    }

    private void initView() {
        mBtnStickerDownload.setOnClickListener(this);
        // Tints the spinner with the title color except on Samsung devices below Lollipop.
        // mutate() gives this bar its own drawable state, so the color filter doesn't spread to
        // other views sharing the same drawable.
        if (!Build.MANUFACTURER.equals("samsung") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProgressBar.getIndeterminateDrawable().mutate().setColorFilter(getTitleColor(), PorterDuff.Mode.SRC_ATOP);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.title_sticker));
    }

    /**
     * Only the item's key is put in the intent, so onCreate finds no sticker_data and takes the
     * fetch path.
     */
    public static Intent newIntent(final Context context, final Item item) {
        Intent intent = new Intent(context, StickerOnlineDetailActivity.class);
        intent.putExtra("key_item", item.key);
        return intent;
    }

    /**
     * Channel-5 packs are separate apps and open their Play Store page. Every other channel hides
     * both buttons, shows progress, builds a fresh Downloader from mEntry and starts it.
     */
    private void startStickerDownload(Sticker entry) {
        if (entry.channelType == 5) {
            GooglePlay.gotoGooglePlay(this, entry.jumpTarget);
        } else {
            mBtnStickerDownload.setVisibility(View.GONE);
            mBtnStickerDownloaded.setVisibility(View.GONE);
            mLayoutDownload.setVisibility(View.VISIBLE);

            if (mEntry.channelType != 5) {
                mDownloader = Sticker.newDownloader(getApplicationContext(), mEntry);
            }
            // The sticker is stored as the download object so success() can read it back and check
            // hasDownload.
            mDownloader.getLoadInfo().setDownloadObj(entry);
            // Minimum thread priority keeps the download from competing with UI work.
            mDownloader.setPriority(Thread.MIN_PRIORITY);
            mDownloader.putListener(new StickerDownloadListener());
            if(mDownloadListener == null) {
                mDownloadListener = new DetailStickerDownloadListener();
            }
            mDownloader.putListener(mDownloadListener);
            mDownloader.getLoadInfo().setType(1);

            DownloadManager.getInstance().start(mDownloader);
        }
    }


    /**
     * Only processing, success and failed change the UI; the other callbacks are left empty.
     */
    private class DetailStickerDownloadListener implements DownloadListener {
        @Override
        public void prepared(DownloadInfo downloadInfo) {

        }

        @Override
        public void waited(DownloadInfo downloadInfo) {

        }

        @Override
        @SuppressLint("SetTextI18n")
        public void processing(DownloadInfo downloadInfo) {
            // Views may be unset when a callback arrives, so the update is skipped instead of
            // dereferencing null.
            if (mProgressStickerDownload == null || mTextDownloadPercent == null) {
                return;
            }
            mProgressStickerDownload
                    .setProgress(downloadInfo.getPercent());
            // The same percent drives both the bar and the label; 42 becomes "42%".
            mTextDownloadPercent.setText(downloadInfo.getPercent() + "%");
        }

        @Override
        public void paused(Downloader downloader, DownloadInfo downloadInfo) {

        }

        @Override
        public void success(Downloader downloader, DownloadInfo downloadInfo) {
            if (mBtnStickerDownload == null || mBtnStickerDownloaded == null
                    || mLayoutDownload == null) {
                return;
            }

            // This is the Sticker attached in startStickerDownload. A null object or hasDownload
            // false after success falls back to the download button.
            Sticker sticker = (Sticker) downloadInfo.getDownloadObj();
            if (sticker != null && sticker.hasDownload) {
                mBtnStickerDownload.setVisibility(View.GONE);
                mBtnStickerDownloaded.setVisibility(View.VISIBLE);
                mLayoutDownload.setVisibility(View.GONE);
            } else {
                mBtnStickerDownload.setVisibility(View.VISIBLE);
                mBtnStickerDownloaded.setVisibility(View.GONE);
                mLayoutDownload.setVisibility(View.GONE);
            }
        }

        @Override
        public void failed(Downloader downloader, DownloadInfo downloadInfo, int error) {
            if (mBtnStickerDownload == null || mBtnStickerDownloaded == null
                    || mLayoutDownload == null) {
                return;
            }
            // Failure restores the download button so the user can try again.
            mBtnStickerDownload.setVisibility(View.VISIBLE);
            mLayoutDownload.setVisibility(View.GONE);
            mBtnStickerDownloaded.setVisibility(View.GONE);
        }

        @Override
        public void canceled(Downloader downloader, DownloadInfo downloadInfo) {

        }
    }

    @Override
    public void onClick(View v) {
        // The click event is logged with the sticker name and the index passed in sticker_index,
        // which defaults to 0. The download starts whether or not the event was logged.
        if (v == mBtnStickerDownload) {
            if(mEntry != null) {
                Map<String, String> data = new HashMap<>();
                data.put("name", mEntry.name);
                data.put("index", String.valueOf(mPosition));
                KAE.LogEvent(this, "sticker_details", "download_click", "item", data);
            }
            startStickerDownload(mEntry);
        }
    }

    /**
     * Views must be bound before initView and buildUi run, because both use these fields directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sticker_details);

        Intent intent = getIntent();
        if (intent != null) {
            mEntry = intent.getParcelableExtra("sticker_data");
            mStickerKey = intent.getStringExtra("key_item");
            mPosition = intent.getIntExtra("sticker_index", 0);
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mImagePreview = (ImageView) findViewById(R.id.image_preview);
        mImageStickerIcon = (ImageView) findViewById(R.id.sticker_icon);
        mTextStickerName = (TextView) findViewById(R.id.sticker_name);
        mTextStickerDesc = (TextView) findViewById(R.id.description);
        mBtnStickerDownload = (Button) findViewById(R.id.btn_download);
        mBtnStickerDownloaded = (Button) findViewById(R.id.btn_downloaded);
        mProgressStickerDownload = (ProgressBar) findViewById(R.id.download_progress);
        mTextDownloadPercent = (TextView) findViewById(R.id.text_download_percent);
        mLayoutDownload = (RelativeLayout) findViewById(R.id.layout_download);

        initView();
        // A full parcelable sticker is used directly; a key alone triggers a network fetch; with
        // neither, the screen stays as the layout defines it.
        if (mEntry != null) {
            buildUi();
        } else if (!TextUtils.isEmpty(mStickerKey)) {
            fetch(mStickerKey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the detail listener so a download still running no longer calls back into this
        // activity's views.
        if (mDownloader != null && mDownloadListener != null) {
            mDownloader.removeListener(mDownloadListener);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The Up button closes the activity through supportFinishAfterTransition, which plays
            // any shared-element return transition.
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * onPause and onResume only defer to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
