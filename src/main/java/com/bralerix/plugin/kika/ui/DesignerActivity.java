/*
 * Shows a designer's profile in a collapsing header above a grid of that designer's themes. The
 * designer comes from the launching intent, either as a parcelled Designer that fills the header
 * at once or as a bare key. onPostCreate then fetches fresh profile data, which rebuilds the
 * header through buildUi, and the theme list, which is appended to the adapter created in
 * onCreate. As the app bar collapses, onOffsetChanged fades the header content, shows the small
 * toolbar avatar and title, and lowers the list's elevation, using mIsTheTitleVisible so the title
 * animates only when it crosses the threshold.
 */
package com.bralerix.plugin.kika.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.model.app.Designer;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.model.app.Theme;
import com.bralerix.plugin.kika.model.app.ThemeList;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.ui.adapter.ThemeListAdapter;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.kika.utils.MiscUtil;
import com.bralerix.plugin.kika.widget.UltimateRecyclerView;
import com.bralerix.plugin.kika.widget.transformations.CropCircleTransformation;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class DesignerActivity extends ToolBarActivity
        implements AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = DesignerActivity.class.getSimpleName();

    private CoordinatorLayout  mRootLayout;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    private AppBarLayout mAppBar;

    private AppCompatImageView mTopImage;

    AppCompatImageView mToolbarImageAvatar;

    AppCompatImageView mImageAvatar;

    private AppCompatTextView  mToolbarTextTitle;

    private AppCompatTextView   mTextTitle;

    private AppCompatTextView   mTextDescription;

    private AppCompatTextView   mTextLink;

    UltimateRecyclerView  mRecyclerView;

    /**
     * Held in a field so that one circle-cropped bitmap load fills both the large header avatar
     * and the small toolbar avatar.
     */
    private SimpleTarget<Bitmap> mAvatarTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            mImageAvatar.setImageBitmap(resource);
            mToolbarImageAvatar.setImageBitmap(resource);
        }
    };

    @SuppressWarnings("SameParameterValue")
    public static Intent newIntent(Context context, Designer designer) {
        Intent intent = new Intent(context, DesignerActivity.class);
        intent.putExtra("key_designer", designer);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_designer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            // The built-in title is hidden because setTitle below writes into the custom toolbar
            // text view instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mRootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_layout);
        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);

        mTopImage = (AppCompatImageView) findViewById(R.id.top_image);
        mImageAvatar = (AppCompatImageView) findViewById(R.id.image_avatar);

        mTextTitle = (AppCompatTextView) findViewById(R.id.text_title);
        mTextDescription = (AppCompatTextView) findViewById(R.id.text_description);
        mTextLink = (AppCompatTextView) findViewById(R.id.text_link);

        mToolbarImageAvatar = (AppCompatImageView) findViewById(R.id.image_toolbar_avatar);
        mToolbarTextTitle = (AppCompatTextView) findViewById(R.id.text_toolbar_title);

        mRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);

        // Gives the header avatar its shared element name so an entering transition can animate it
        // from the launching screen.
        ViewCompat.setTransitionName(mImageAvatar,
                getString(R.string.share_element_image_avatar));
        // The activity listens to its own app bar; see onOffsetChanged.
        mAppBar.addOnOffsetChangedListener(this);


        GridLayoutManager layoutManager = new GridLayoutManager(this,
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_span_count));
        mRecyclerView.setLayoutManager(layoutManager);
        ThemeListAdapter adapter = new ThemeListAdapter();

        adapter.setOnItemClickListener(new ThemeListAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Theme theme) {
                // The intent is built with the application context; this activity starts it.
                startActivity(ThemeDetailActivity.newIntent(
                        view.getContext().getApplicationContext(), theme, theme.author));
                KAE.LogEvent(DesignerActivity.this, "category", "card", "item", "n", theme.name);
            }

            @Override
            public void onClickAction(View view, Theme theme) {
                Context context = DesignerActivity.this;
                // If there is no download URL, or the launch helper returns false, the detail page
                // opens instead, so a tap on the action always leads somewhere.
                if (TextUtils.isEmpty(theme.downloadUrl)
                        || !GooglePlay.startGooglePlayOrByBrowser(context, theme.downloadUrl)) {
                    startActivity(ThemeDetailActivity.newIntent(context, theme));
                }

                KAE.LogEvent(DesignerActivity.this, "category", "download", "item", "n", theme.name);

            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mToolbarTextTitle.setText(title);
    }

    /**
     * Records the last visibility requested for the toolbar title, so each crossing of the 0.9
     * threshold starts one fade instead of one per scroll event.
     */
    private boolean mIsTheTitleVisible = false;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when the bar is fully expanded to minus the total scroll
        // range when it is fully collapsed. Example: a total of 300 and an offset of -270 give a
        // fraction of 0.9 and a header alpha of 0.1; the toolbar title fades in while the toolbar
        // avatar stays hidden.
        int total = appBarLayout.getTotalScrollRange();
        final float fraction = Math.abs(verticalOffset) / (float) total;
        View mainContentLayout = findViewById(R.id.layout_main);
        mainContentLayout.setAlpha(1 - fraction);
        // The toolbar avatar appears only when the bar is fully collapsed. The check uses a float
        // comparison helper rather than ==.
        if (MiscUtil.equalFloats(fraction, 1F)) {
            mToolbarImageAvatar.setVisibility(View.VISIBLE);
        } else {
            mToolbarImageAvatar.setVisibility(View.INVISIBLE);
        }

        if (fraction >= 0.9F) {
            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mToolbarTextTitle, 200, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
            // When collapsed, the list drops to zero elevation; otherwise it is raised to the card
            // elevation so it sits above the header.
            ViewCompat.setTranslationZ(mRecyclerView, 0);
        } else {
            if (mIsTheTitleVisible) {
                startAlphaAnimation(mToolbarTextTitle, 200, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }

            ViewCompat.setTranslationZ(mRecyclerView, getResources().getDimensionPixelSize(R.dimen.card_view_elevation));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            // Logged only for the home button, after the finish has been requested.
            KAE.LogEvent(this, "designer_page","back","item");
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Only alpha is animated. The visibility argument picks a target of 1 or 0, and the view's own
     * visibility flag is left unchanged.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        v.animate().alpha(visibility == View.VISIBLE ? 1.0F : 0.0F).setDuration(duration).start();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // With a parcelled designer, the header is filled immediately and later refreshed by the
        // fetch. With only a key, the header stays empty until fetchDesignerInfo succeeds. An
        // empty key starts neither request.
        final Designer designer = getIntent().getParcelableExtra("key_designer");
        String designerKey;
        if (designer == null) {
            designerKey = getIntent().getStringExtra("key_designer_key");
        } else {
            designerKey = designer.key;
            buildUi(designer);
        }

        if (!TextUtils.isEmpty(designerKey)) {
            fetchDesignerInfo(designerKey);
            fetchDesignerThemes(designerKey);
        }
    }

    private void fetchDesignerInfo(String designerKey) {
        Call<ResultData<Designer>> call = RequestManager.getInstance().api().fetchDesigner(designerKey);
        // Only success is handled here; failures go to the base callback and leave the header as
        // it was.
        call.enqueue(new RequestManager.Callback<ResultData<Designer>>() {
            @Override
            public void success(Response<ResultData<Designer>> response, ResultData<Designer> body) {
                buildUi(body.data);
            }
        });

        addRequest(call);
    }

    /**
     * Each error branch shows the message with a retry that re-runs this fetch for the same key
     * and switches the list back to its progress state.
     */
    final void fetchDesignerThemes(final String key) {
        Call<ResultData<ThemeList>> call = RequestManager.getInstance().api().fetchThemesOfDesigner(key);
        call.enqueue(new RequestManager.Callback<ResultData<ThemeList>>() {
            @Override
            public void clientError(Response<ResultData<ThemeList>> response, RequestManager.Error error, String errMsg) {
                super.clientError(response, error, errMsg);
                mRecyclerView.showEmptyText(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchDesignerThemes(key);
                        mRecyclerView.showProgress();
                    }
                });
            }

            @Override
            public void networkError(IOException e) {
                super.networkError(e);
                mRecyclerView.showEmptyText(e.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchDesignerThemes(key);
                        mRecyclerView.showProgress();
                    }
                });
            }

            @Override
            public void serverError(Response<ResultData<ThemeList>> response, String errMsg) {
                super.serverError(response, errMsg);
                mRecyclerView.showEmptyText(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchDesignerThemes(key);
                        mRecyclerView.showProgress();
                    }
                });
            }

            @Override
            public void success(Response<ResultData<ThemeList>> response, ResultData<ThemeList> body) {
                // The cast relies on the ThemeListAdapter set in onCreate, and the themes are
                // appended to it.
                ThemeListAdapter adapter = (ThemeListAdapter) mRecyclerView.getAdapter();
                adapter.addAll(body.data.themeList);
            }
        });

        addRequest(call);
    }

    /**
     * Can run twice, first from the intent data and again from the fetched profile. Each run
     * overwrites the text, reloads the avatar and replaces the link click listener.
     */
    final void buildUi(final Designer designer) {
        setTitle(designer.name);
        mTextTitle.setText(designer.name);
        mTextDescription.setText(designer.description);

        if (!TextUtils.isEmpty(designer.link)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(designer.link);
            // The underline spans the whole link text, from 0 to its length.
            ssb.setSpan(new UnderlineSpan(), 0, designer.link.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTextLink.setText(ssb);
        } else {
            // Without a link, a fixed fallback address is shown without an underline, and the
            // click handler below uses the same fallback.
            mTextLink.setText("https://www.page.example/studio");
        }

        // A failed avatar load shows the gray color. SOURCE caches the downloaded data on disk
        // rather than the transformed result.
        Glide.with(this)
                .load(designer.icon)
                .asBitmap()
                .error(R.color.default_gray)
                .transform(new CropCircleTransformation(this))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mAvatarTarget);

        // An empty cover skips the load, so a cover set by an earlier buildUi run stays in place.
        if (!TextUtils.isEmpty(designer.cover)) {
            Glide.with(this)
                    .load(designer.cover)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mTopImage);
        }

        mTextLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = designer.link;
                if (TextUtils.isEmpty(designer.link)) {
                    url = "https://www.page.example/studio";
                }
                // When startUrl returns false, a snackbar reports the error instead.
                if (!startUrl(url)) {
                    showSnackbar(R.string.error_start_activity_url);
                }
                KAE.LogEvent(DesignerActivity.this, "designer_page","link","item");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every start, so returning to the activity counts as another show.
        KAE.LogEvent(this, "designer_page","show","item");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
