/*
 * Shows a detail screen for one theme, built from an intent extra that holds either a Theme or an
 * Item. onCreate fills the preview, the designer row and the download button from that extra, then
 * fetches the theme again by key. The UI is rebuilt from the fetched copy only when that copy has
 * both a download URL and a preview. A banner ad loads into its container, and a loading indicator
 * stays visible until the ad loads or fails. The back button, a back press and a tap on a designer
 * the user came from all run the same slide-down exit before finishing.
 */
package com.bralerix.plugin.kika.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdView;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.model.app.Designer;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.model.app.ResultData;
import com.bralerix.plugin.kika.model.app.Theme;
import com.bralerix.plugin.kika.request.RequestManager;
import com.bralerix.plugin.kika.utils.DataUtils;
import com.bralerix.plugin.kika.widget.SwipeBackLayout;
import com.bralerix.plugin.kika.widget.transformations.CropCircleTransformation;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.views.widgets.RatioImageView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles clicks for the download button and the designer row; the back button gets its own
 * listener in onCreate.
 */
public class ThemeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as the intent's theme, but the fetch callback overwrites it with the server result
     * before validating it, so it can become null after a fetch that returns no data.
     */
    Theme mTheme;
    /**
     * Set only by the three-argument newIntent; it marks that the screen was opened from that
     * designer's page.
     */
    private Designer mDesigner;

    CoordinatorLayout rootLayout;
    View            layoutContainer, layoutInfo;
    View            btnBack;
    RatioImageView  imagePreview;
    SwipeBackLayout layoutMain;
    View            layoutDesigner;
    AppCompatTextView   textAuthor;
    AppCompatImageView  imageAvatar;
    AppCompatButton     buttonDownload;
    FrameLayout adContainer;
    /**
     * mItemName and mItemUrl hold whatever the most recent buildUi call wrote; the download click
     * reads them instead of mTheme, so they also work on the Item path.
     */
    private String mItemName;
    private String mItemUrl;
    AdView adView;



    public static Intent newIntent(Context context, Theme theme) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        return intent;
    }

    /**
     * Opens the screen from a plain Item; without a Theme extra, the designer row is hidden until
     * a fetched theme rebuilds the UI.
     */
    public static Intent newIntent(Context context, Item item) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_item", item);
        return intent;
    }

    /**
     * Passing the designer lets a tap on the designer row return to that designer instead of
     * opening a second copy of the same page.
     */
    public static Intent newIntent(Context context,Theme theme, Designer designer) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("key_theme", theme);
        intent.putExtra("key_designer", designer);
        return intent;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_detail);

        rootLayout      = (CoordinatorLayout) findViewById(R.id.root_layout);
        layoutContainer = findViewById(R.id.container);
        layoutInfo      = findViewById(R.id.layout_info);
        btnBack         = findViewById(R.id.btn_back);
        layoutMain      = (SwipeBackLayout) findViewById(R.id.layout_main);
        layoutDesigner  = findViewById(R.id.layout_designer);
        imagePreview    = (RatioImageView) findViewById(R.id.image_preview);
        imageAvatar     = (AppCompatImageView) findViewById(R.id.image_avatar);
        textAuthor      = (AppCompatTextView) findViewById(R.id.text_author);
        buttonDownload  = (AppCompatButton) findViewById(R.id.button_download);
        adContainer     = (FrameLayout)findViewById(R.id.ad_container);

        layoutMain.setDragEdge(SwipeBackLayout.DragEdge.TOP);
        buttonDownload.setOnClickListener(this);
        layoutDesigner.setOnClickListener(this);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
            }
        });

        // A "key_theme" extra takes precedence; "key_item" is read only when no theme was passed.
        mTheme = getIntent().getParcelableExtra("key_theme");
        mDesigner = getIntent().getParcelableExtra("key_designer");
        // Both branches render from local data first and then request fresh data by the same key,
        // so the screen shows something before the network answers.
        if (mTheme == null) {
            Item item = getIntent().getParcelableExtra("key_item");
            buildUi(item);
            fetchTheme(item.key);
        } else {
            buildUi(mTheme);
            fetchTheme(mTheme.key);
        }
        setAdmobBannerAd();
    }

    /**
     * Adding the AdView at index 0 puts it before the container's existing children, so any of
     * them draw on top of it.
     */
    private void setAdmobBannerAd() {
        adView = new AdView(this);
        adContainer.addView(adView, 0);
        // The indicator is shown before the load starts; the loaded and failed callbacks both hide
        // it, so it does not stay up after either outcome.
        startAnim();
        AdManager.getInstance().loadAdmobBannerAd(
                AdConstants.AdUnit.Banner_detail.ordinal(),
                adView ,
                new AdListener() {
                    @Override public void onAdStartLoad(boolean viewHidden) {}
                    @Override public void onAdLoaded() {
                        stopAnim();
                    }
                    @Override public void onAdLoadFailed() {
                        stopAnim();
                    }
                    @Override public void onAdClicked() {}
                    @Override
                    public void onAdClosed() {
                    }
                }
        );
    }

    private void startAnim(){
        findViewById(R.id.LoadingIndicatorView).setVisibility(View.VISIBLE);
    }

    final void stopAnim(){
        findViewById(R.id.LoadingIndicatorView).setVisibility(View.GONE);
    }

    @Override
    public View getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AdView is created in onCreate, so it is released here when the activity goes away.
        if(adView!= null)
        adView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        KAE.LogEvent(this,"theme_detail","show","item");
    }

    @Override
    public void finish() {
        // Replaces the default closing transition with a fade for every finish, including the one
        // reached after the exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has bound layoutInfo, so the slide-in animation has a view to act
        // on.
        enterAnimation();
    }

    /**
     * Shows the designer row only when the theme has an author, with a circle-cropped avatar; with
     * no author, the row keeps its current visibility.
     */
    private synchronized void buildUi(Theme theme) {
        mItemUrl = theme.downloadUrl;
        mItemName = theme.name;
        Glide.with(this).load(theme.preview)
                .centerCrop()
                .placeholder(R.color.default_gray)
                .error(R.color.default_gray)
                .into(imagePreview);

        if (theme.author != null) {
            layoutDesigner.setVisibility(View.VISIBLE);
            textAuthor.setText(getString(R.string.theme_designer_name, theme.author.name));
            Glide.with(this).load(theme.author.icon)
                    .asBitmap()
                    .centerCrop()
                    .error(R.color.default_gray)
                    .transform(new CropCircleTransformation(this))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageAvatar);
        }

        // A theme whose package counts as downloaded gets a disabled button with the downloaded
        // background; otherwise the button is enabled with the primary background.
        if (DataUtils.hasDownloaded(theme.pkgName)) {
            buttonDownload.setEnabled(false);
            buttonDownload.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
        } else {
            buttonDownload.setEnabled(true);
            buttonDownload.setBackgroundResource(R.drawable.btn_primary_background);
        }
    }

    /**
     * An Item has no author data, so the designer row is always hidden here.
     */
    private synchronized void buildUi(Item item) {
        Glide.with(this).load(item.image)
                .centerCrop()
                .placeholder(R.color.default_gray)
                .error(R.color.default_gray)
                .into(imagePreview);

        mItemUrl = item.downloadUrl;
        mItemName = item.name;
        layoutDesigner.setVisibility(View.GONE);
        // Download state is checked against the whole Item here, while the Theme variant checks
        // only the package name.
        if (DataUtils.hasDownloaded(item)) {
            buttonDownload.setEnabled(false);
            buttonDownload.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
        } else {
            buttonDownload.setEnabled(true);
            buttonDownload.setBackgroundResource(R.drawable.btn_primary_background);
        }
    }

    private synchronized void enterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setInterpolator(new FastOutSlowInInterpolator());
        // The animation is attached to layoutInfo and then started, so the info panel slides in
        // from the bottom.
        layoutInfo.setAnimation(animation);
        animation.start();
    }

    /**
     * Moves the whole container down by the info panel's height and finishes once the animation
     * ends. For example, a 300px panel moves the container 300px over the system's medium
     * animation time, after which supportFinishAfterTransition runs.
     */
    final synchronized void exitAnimation() {
        layoutContainer.animate()
                .translationY(layoutInfo.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        supportFinishAfterTransition();
                    }
                })
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .setInterpolator(new FastOutSlowInInterpolator()).start();
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // A back press skips the default finish and runs the slide-down exit, which finishes the
        // activity when it ends.
        exitAnimation();
    }

    private void fetchTheme(String key) {
        // The call is enqueued asynchronously and also handed to addRequest from the base class.
        Call<ResultData<Theme>> call = RequestManager.getInstance().api().fetchTheme(key);
        call.enqueue(new RequestManager.Callback<ResultData<Theme>>() {
            @Override
            public void success(Response<ResultData<Theme>> response, ResultData<Theme> resultData) {
                mTheme = resultData.data;
                // A result with no theme, no download URL or no preview leaves the current UI as
                // it is. In that case mTheme has already been replaced, possibly with null.
                if (mTheme == null || TextUtils.isEmpty(mTheme.downloadUrl) || TextUtils.isEmpty(mTheme.preview)) {
                    return;
                }
                buildUi(mTheme);
            }
        });
        addRequest(call);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(buttonDownload)) {
            // An empty URL makes the tap do nothing, and no event is logged.
            if (!TextUtils.isEmpty(mItemUrl)) {
                // If openPlayStore reports failure, the user stays on the screen and sees a
                // snackbar; on success, the screen closes.
                if (!openPlayStore(mItemUrl)) {
                    showSnackbar(R.string.error_start_activity_url);
                } else {
                    supportFinishAfterTransition();
                }
                // Logged whether or not the URL opened. The name comes from mTheme when it is set,
                // otherwise from the stored item name.
                KAE.LogEvent(this,"theme_detail","download","item",
                        "n", mTheme != null ? mTheme.name : mItemName);
            }
        } else if (v.equals(layoutDesigner)) {
            // The author key matches the designer the user came from, so the screen exits back to
            // that page instead of stacking another one.
            if (mDesigner != null && mTheme != null && mTheme.author != null && TextUtils.equals(mDesigner.key, mTheme.author.key)){
                exitAnimation();
            } else if (mTheme != null && mTheme.author != null) {
                KAE.LogEvent(this,"theme_detail","designer","item",
                        "n", mTheme.author.name);
                // The author text is passed as a shared element, using the transition name from
                // share_element_text_author, so it animates into the designer screen.
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        Pair.create(textAuthor,
                                getString(R.string.share_element_text_author))).toBundle();
                ActivityCompat.startActivity(this,
                    DesignerActivity.newIntent(this, mTheme.author), bundle);
            }
        }
    }
}
