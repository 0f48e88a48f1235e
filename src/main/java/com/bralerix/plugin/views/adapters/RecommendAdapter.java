/*
 * Feeds a RecyclerView grid of recommended themes. The grid starts with a header row, then an ad
 * row at position 1 once a native ad has loaded, then one row per Item. getItemCount and
 * getItemViewType both follow isAdViewLoaded, and mRetainedCount is the offset that turns an
 * adapter position into a list index during binding and in click handlers. onAdLoaded takes the
 * native ad from AdManager, flips the flag and tells the view which row changed. The header holder
 * attaches a banner and wires the activate and more-themes buttons, while theme holders open a
 * detail screen or a store link; onDestroy releases the banner.
 */
package com.bralerix.plugin.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.kika.NavigationActivity;
import com.bralerix.plugin.kika.http.NetworkTools;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.utils.DataTools;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.kika.widget.SingleThemeView;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.services.ActiveNotificationService;
import com.bralerix.plugin.state.State;
import com.smartcross.app.Tracker;

import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Native ad shown in row 1. It is assigned by onAdLoaded and read both when an ad holder is
     * created and on every bind.
     */
    NativeAd mNativeAd;
    /**
     * Base margin in pixels, and the outer side of each column gets twice this value. A theme
     * holder sets it from its layout, and an ad holder falls back to 4dp while it is still zero.
     */
    public int mMarginLeft;
    List<Item> mItems;
    boolean isInflate;
    Context mContext;
    // for header
    State mState;
    /**
     * True once an ad row exists. It shifts the item count, the view type at position 1 and the
     * column parity used in binding.
     */
    private boolean isAdViewLoaded = false;
    /**
     * Banner built by setAdmobBannerAd. Each new header holder replaces this reference, so
     * onDestroy reaches only the latest banner.
     */
    private AdView adView;

    /**
     * Inserts a new banner at child index 1 of the group, after its first child, and loads it for
     * the Banner_main unit. Both the loaded and the failed callbacks reveal the keyboard_show
     * image, so the preview appears whichever way the load ends, possibly before the header's
     * 5-second delay.
     */
    final void setAdmobBannerAd(final ViewGroup group) {
        adView = new AdView(mContext);
        group.addView(adView, 1);
        AdManager.getInstance().loadAdmobBannerAd(AdConstants.AdUnit.Banner_main.ordinal(), adView, new AdListener() {
            @Override
            public void onAdStartLoad(boolean viewHidden) {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoadFailed() {
                ((ImageView)group.findViewById(R.id.keyboard_show)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded() {
                ((ImageView)group.findViewById(R.id.keyboard_show)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    // items placed before the data: the header, plus the native ad once loaded
    int mRetainedCount = 1;

    /**
     * Keeps the context that the holders use for resource lookups, starting activities and
     * tracking.
     */
    public RecommendAdapter(Context context) {
        mContext = context;
        if (mNativeAd != null && mNativeAd.isAdLoaded()) {
            isAdViewLoaded = true;
        }
    }

    /**
     * Also raises mRetainedCount to 2 once the ad flag is set, and nothing lowers it again.
     * Example: with 10 items this gives 11 without an ad and 12 with one.
     */
    @Override
    public int getItemCount() {
        if (isAdViewLoaded) {
            mRetainedCount = 2;
        }
        return (mItems == null ? mRetainedCount : mItems.size() + mRetainedCount);
    }

    /**
     * The values match onCreateViewHolder: 1 is the header, 2 is the ad row (only at position 1
     * while an ad is shown), and 0 is a theme.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            if (isAdViewLoaded) {
                if (position == 1) {
                    return 2;
                }
            }
            return 0;
        }
    }

    private static final int TYPE_HEADER = 1;

    /**
     * Does nothing unless AdManager returns a loaded ad for the Native_recommend unit, so an
     * unloaded or missing ad leaves the grid unchanged.
     */
    public void onAdLoaded() {
        NativeAd nativeAd = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_recommend.ordinal());
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            mNativeAd = nativeAd;
            boolean isExistAd = isAdViewLoaded;
            isAdViewLoaded = true;
            // An ad row already exists, so refresh it; otherwise insert at 1, which shifts every
            // item down one row and into the other column, so those rows are bound again.
            if (isExistAd) {
                notifyItemChanged(1);
            }else {
                notifyItemInserted(1);
                // The getItemCount call here also lifts mRetainedCount to 2 before the rebinding.
                // Example: with 10 items it covers the 10 theme rows at positions 2 to 11.
                notifyItemRangeChanged(2, getItemCount() - 2);
            }

            // Logged each time a loaded ad arrives here, using the tracking value that
            // AdManager.mAdMap holds for the unit.
            AdManager.getInstance().track("adNative", "impression", AdManager.mAdMap.get(AdConstants.AdUnit.Native_recommend.ordinal()));
        }

    }

    /**
     * Binds the ad row from mNativeAd or a theme row from mItems, then sets the margins for the
     * row's column. The header row needs no binding.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(position==0){
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = null;
        if (holder instanceof AdViewHolder) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            // The ad card sits directly in the grid, so its params come from GridLayoutManager.
            marginLayoutParams = (GridLayoutManager.LayoutParams) adHolder.mCardView.getLayoutParams();
            adHolder.mCardView.setLayoutParams(marginLayoutParams);
            adHolder.mNativeAdCallToAction.setText(mNativeAd.getAdCallToAction());
            NativeAd.Image adImage = mNativeAd.getAdCoverImage();
            adHolder.mMediaView.setNativeAd(mNativeAd);
            // Each bind replaces the holder's AdChoicesView with one for the current ad; the view
            // is re-registered with the ad on every bind.
            if (adHolder.mAdChoicesView != null){
                ((FrameLayout)adHolder.itemView).removeView(adHolder.mAdChoicesView);
            }
            adHolder.mAdChoicesView = new AdChoicesView(adHolder.itemView.getContext(), mNativeAd, true);
            ((FrameLayout)adHolder.itemView).addView(adHolder.mAdChoicesView);

            mNativeAd.registerViewForInteraction(adHolder.itemView);
        } else {
            // Converts the adapter position to a list index. For example, position 3 with an ad
            // becomes index 1.
            position -= mRetainedCount;
            ViewHolder viewHolder = (ViewHolder) holder;
            Item item = mItems.get(position);
            viewHolder.mThemeView.setImage(item.image);
            viewHolder.mThemeView.setTitle(item.name);
            // The theme view's params are LinearLayout params, so its parent in the item layout is
            // a LinearLayout.
            marginLayoutParams = (LinearLayout.LayoutParams) viewHolder.mThemeView.getLayoutParams();
        }
        int leftMargin = marginLayoutParams.leftMargin;
        // pick the grid column: the left column gets the double outer margin
        boolean isLeft = false;
        // The ad row keeps its adapter position 1 and counts as left, whereas for themes the
        // parity of the list index decides. With an ad, index 0 goes right and index 1 goes left;
        // without one, index 0 goes left.
        if (isAdViewLoaded) {
            isLeft = position % 2 != 0;
        }else {
            isLeft = position % 2 == 0;
        }
        if (isLeft) {
            // The margins are already correct for this column. Returning early also skips the
            // setLayoutParams call at the end.
            if (leftMargin == mMarginLeft * 2) {
                return;
            }
            leftMargin = mMarginLeft * 2;
            // Example with a base of 8 px: the left column gets (16, 8, 8, 8) and the right column
            // gets (8, 8, 16, 8).
            marginLayoutParams.setMargins(leftMargin, mMarginLeft, mMarginLeft, mMarginLeft);
        } else {
            if (marginLayoutParams.rightMargin == mMarginLeft * 2) {
                return;
            }
            marginLayoutParams.setMargins(mMarginLeft, mMarginLeft, (mMarginLeft * 2), mMarginLeft);
        }


        // Setting the changed params again makes the view lay out with the new margins.
        if (holder instanceof AdViewHolder) {

            ((AdViewHolder)holder).mCardView.setLayoutParams(marginLayoutParams);
        }else{
            ((ViewHolder)holder).mThemeView.setLayoutParams(marginLayoutParams);
        }
    }



    /**
     * Any view type other than 1 or 0 produces an ad holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View v;
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.acitivity_main_header, parent, false);
            vh = new HeaderViewHolder(this, v);
        } else if(viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_theme, parent, false);
            vh = new ViewHolder(this, v);
        }else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_theme_ad, parent, false);
            vh = new AdViewHolder(this, v);
        }
        return vh;
    }

    /**
     * Frees the banner made by the most recent header holder, if one was made.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Only stores the list reference and sends no notification. While no list is set, the grid
     * holds just the header and ad rows.
     */
    public void setData(List<Item> items) {
        mItems = items;
    }

    /**
     * Holds the state whose action runs on the activate button. If it is null, that button only
     * cancels the notification.
     */
    public void setState(State state) {
        mState = state;
    }

    /**
     * Holds the ad row. When the adapter already has an ad at creation time, the constructor binds
     * it the same way onBindViewHolder does.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mCardView;
        RecommendAdapter adapter;
        MediaView mMediaView;
        AdChoicesView mAdChoicesView;

        TextView mNativeAdCallToAction;
        public AdViewHolder(RecommendAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;

            mCardView = (FrameLayout) itemView.findViewById(R.id.ad_unit);
            mMediaView  = (MediaView) itemView.findViewById(R.id.native_ad_media);

            mNativeAdCallToAction = (TextView) itemView.findViewById(R.id.nativeAdCallToAction);

            // If no ad is held yet, the views stay empty until onBindViewHolder fills them.
            if (adapter.mNativeAd != null) {
                mNativeAdCallToAction.setText(adapter.mNativeAd.getAdCallToAction());
                NativeAd.Image adImage = adapter.mNativeAd.getAdCoverImage();
                mMediaView.setNativeAd(adapter.mNativeAd);
                if (mAdChoicesView == null){
                    mAdChoicesView =new AdChoicesView(itemView.getContext(), adapter.mNativeAd, true);
                }
                ((FrameLayout)itemView).addView(mAdChoicesView);
                adapter.mNativeAd.registerViewForInteraction(itemView);

                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) mCardView.getLayoutParams();
                // A theme holder has not set the base margin yet, so 4dp converted to pixels is
                // used.
                if (adapter.mMarginLeft == 0) {
                    adapter.mMarginLeft = DataTools.dp2px(itemView.getContext(), 4.0F);
                }
                // Gives the card left-column margins, because position 1 counts as left. For
                // example, a base of 8 gives (16, 8, 8, 8).
                if (lp.leftMargin != 2 * adapter.mMarginLeft) {
                    lp.setMargins(2 * adapter.mMarginLeft, adapter.mMarginLeft, adapter.mMarginLeft, adapter.mMarginLeft);
                    mCardView.setLayoutParams(lp);
                }


            }
        }
    }

    /**
     * Header row holding the activate button, the more-themes link, the keyboard preview and the
     * banner.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RecommendAdapter adapter;
        public HeaderViewHolder(RecommendAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            Button btnActive = (Button) itemView.findViewById(R.id.btn_active);
            btnActive.setText(R.string.activate);
            TextView btnMore = (TextView) itemView.findViewById(R.id.btn_more_theme);
            btnActive.setOnClickListener(this);
            btnMore.setOnClickListener(this);

            final ImageView view = (ImageView) itemView.findViewById(R.id.keyboard_show);
            if (BuildConfig.STICKER) {
                // Looks up the preview drawable by name at runtime. An id of 0 means no such
                // drawable exists, so the default image stays.
                int id = adapter.mContext.getResources().getIdentifier("keyboard_preview", "drawable", adapter.mContext.getPackageName());
                if (id != 0) {
                    view.setImageResource(id);
                }
            }
            if (BuildConfig.SHOW_AD) {

                // With a network connection the preview is hidden, then shown after 5000 ms or
                // sooner when a banner callback fires.
                if (NetworkTools.isNetworkConnected(adapter.mContext)) {
                    view.setVisibility(View.INVISIBLE);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                        }
                    }, 5000);
                }
            }
            // isInflate is never set, so the banner is always attached.
            if (!adapter.isInflate) {
                // The cast requires the header layout's root to be a LinearLayout, and the banner
                // goes in at its child index 1.
                adapter.setAdmobBannerAd((LinearLayout) itemView);
            }
        }

        @Override
        public void onClick(View v) {
            // Activate runs the state action and tracks the click only when a state is set, but it
            // cancels the notification either way. More opens NavigationActivity and then shows
            // the Ins_more ad with no listener.
            switch (v.getId()) {
                case R.id.btn_active: {
                    if (adapter.mState != null) {
                        adapter.mState.action(adapter.mContext);
                        Tracker.onEvent(adapter.mContext, "plugin_apk", "active_click");
                    }
                    ActiveNotificationService.cancel(true);
                    break;
                }
                case R.id.btn_more_theme: {
                    adapter.mContext.startActivity(new Intent(adapter.mContext, NavigationActivity.class));
                    AdManager.getInstance().showAd(AdConstants.AdUnit.Ins_more.ordinal(), null);
                    Tracker.onEvent(adapter.mContext, "plugin_apk", "more_click");
                    break;
                }
            }
        }
    }

    /**
     * Theme row. A click on the action button opens the item's download link, and a click on the
     * view opens the theme detail screen.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        SingleThemeView mThemeView;
        RecommendAdapter adapter;

        public ViewHolder(RecommendAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            mThemeView = (SingleThemeView) itemView.findViewById(R.id.iv_recommend);
            mThemeView.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.button_action: {
                            // Goes ahead only when the item has a download URL; an empty or null
                            // URL makes the click do nothing.
                            if (!TextUtils.isEmpty(adapter.mItems.get(getAdapterPosition() - adapter.mRetainedCount).downloadUrl)) {



                                GooglePlay.startGooglePlayOrByBrowser(adapter.mContext, adapter.mItems.get(getPosition() - adapter.mRetainedCount).downloadUrl);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // The tracked item_id is the 1-based list index. For example, with
                                // an ad, adapter position 5 gives index 3 and item_id 4.
                                map.put("item_id", String.valueOf(getAdapterPosition() - adapter.mRetainedCount + 1));
                                map.put("name", adapter.mContext.getString(R.string.app_name));
                                Tracker.onEvent(adapter.mContext, "plugin_apk", "guess_outer_click", map);
                            }
                            break;
                        }
                    }
                }
            });
            // The value comes from a freshly inflated layout before any binding has doubled a
            // margin, so it is the layout's base margin; each new theme holder rewrites it.
            adapter.mMarginLeft = ((LinearLayout.LayoutParams) mThemeView.getLayoutParams()).leftMargin;
            mThemeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen opens and the click is tracked only when the item has a
                    // package name.
                    Item item = adapter.mItems.get(getAdapterPosition() - adapter.mRetainedCount);

                    if (!TextUtils.isEmpty(item.pkgName)) {
                        adapter.mContext.startActivity(ThemeDetailActivity.newIntent(adapter.mContext, item));

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("item_id", String.valueOf(getAdapterPosition() - adapter.mRetainedCount + 1));
                        map.put("name", adapter.mContext.getString(R.string.app_name));
                        Tracker.onEvent(adapter.mContext, "plugin_apk", "guess_click", map);
                    }
                }
            });


        }
    }


}
