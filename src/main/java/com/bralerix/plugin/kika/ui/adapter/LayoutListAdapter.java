/*
 * Builds a home screen from LayoutItemEntry rows, where each row's type picks a holder kind:
 * slider, title, banner ad, single, linear, banner, list or double. Binding gives the entry to its
 * holder and wires the holder's clicks to URL routing or onAction. That routing turns a uri into
 * an activity start, a web view or a Play Store or browser launch, and logs a KAE event. Banner-ad
 * holders are kept from creation so onDestroyView, also reached from finalize, can clear their
 * ads. Sliders are held by weak reference so onPause, onResume and onViewRecycled can stop,
 * restart and forget their auto-cycling; these run only when the host calls them.
 */
package com.bralerix.plugin.kika.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.ui.CategoryThemesActivity;
import com.bralerix.plugin.kika.ui.StickerOnlineDetailActivity;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.kika.ui.adapter.holder.BaseViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemBannerAdViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemBannerAdViewHolderBuilder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemBannerViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemDoubleViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemLinearViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemListViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemSingleViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemSliderViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.ItemTitleViewHolder;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.kika.widget.AutoMoreRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LayoutListAdapter extends AutoMoreRecyclerView.Adapter {
    private static final String TAG = LayoutListAdapter.class.getSimpleName();
    private final Object mObject = new Object();
    /**
     * Every banner-ad holder made in onCreateNormalViewHolder, kept so its ad can be cleared
     * later. Only onDestroyView empties this list.
     */
    private ArrayList<ItemBannerAdViewHolder> mItemBannerAdViewHolderList = new ArrayList<>();
    private List<LayoutItemEntry> list = new ArrayList<>();
    /**
     * One weak reference to a SliderLayout is added for each bind of a slider holder. References
     * the collector has cleared are pruned in onPause and onViewRecycled.
     */
    private List<WeakReference<SliderLayout>> mSliderRefList = new ArrayList<>();

    final void onAction(Context context, Item item) {
        Uri uri = item.uri();
        Intent intent = null;
        if (null != uri) {
            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                if ("app".equals(scheme)) {
                    List<String> paths = uri.getPathSegments();
                    if (paths.size() == 0) return;
                    if (paths.get(0).equalsIgnoreCase("categories")) {
                        intent = CategoryThemesActivity.newIntent(context, item.key, item.name);
                    } else if (paths.get(0).equalsIgnoreCase("themes")) {
                        intent = ThemeDetailActivity.newIntent(context, item);
                    } else if (paths.get(0).equalsIgnoreCase("resource") && paths.size() > 1 && paths.get(1) != null && paths.get(1).equalsIgnoreCase("sticker")) {
                        intent = StickerOnlineDetailActivity.newIntent(context, item);
                    }
                } else if ("http".equals(scheme)) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else if ("https".equals(scheme)) {
                    // An https item with a package name goes to the Play Store or browser through
                    // its downloadUrl, and the uri is viewed only if that call returns false. An
                    // https item without a package name opens the sticker detail screen.
                    if (!TextUtils.isEmpty(item.pkgName)) {
                        if (GooglePlay.startGooglePlayOrByBrowser(context, item.downloadUrl))
                            return;
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    } else {
                        intent = StickerOnlineDetailActivity.newIntent(context, item);
                    }

                }

                if (null != intent) {
                    // The context is cast to Activity, so it must be one.
                    ActivityCompat.startActivity((Activity) context, intent, null);
                }
            }
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Runs the same ad cleanup as an explicit onDestroyView. Calling both does nothing extra,
        // because the holder list is emptied by the first.
        onDestroyView();
        super.finalize();
    }

    @Override
    public int getNormalItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getNormalItemViewType(int position) {
        // The entry's type is used directly as the view type that onCreateNormalViewHolder
        // switches on.
        return list.get(position).getType();
    }

    /**
     * True for types 3 (single holder) and 9 (banner ad).
     */
    public boolean isSingleItemView(int position) {
        return (list.get(position).getType() == 3 ||
                list.get(position).getType() == 9);
    }

    @Override
    public void onBindNormalViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Ad holders are left as they were created: no entry and no listeners are set on them.
        if (holder == null || list.size() < position || holder instanceof ItemBannerAdViewHolder) {
            return;
        }

        final LayoutItemEntry entry = list.get(position);
        final Context context = holder.itemView.getContext();
        // Every BaseViewHolder gets the entry and a listener with two paths. A click on the entry
        // itself routes its URL, and a click on one of its Items goes through onAction.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).setEntry(entry);
            ((BaseViewHolder) holder).setOnItemEntryClickListener(new BaseViewHolder.OnItemEntryClickListener() {
                @Override
                public void onClick(View view, LayoutItemEntry entry) {
                    // Entry URLs are routed more narrowly than in onAction. Under app, only a
                    // first segment of categories is handled, opening CategoryThemesActivity with
                    // the entry's key and title. An http URL opens a view intent, while themes,
                    // sticker and https links start nothing.
                    if (!TextUtils.isEmpty(entry.getUrl())) {
                        Intent intent = null;
                        Uri uri = Uri.parse(entry.getUrl());
                        String scheme = uri.getScheme();
                        if (!TextUtils.isEmpty(scheme)) {
                            if ("app".equals(scheme)) {
                                List<String> paths = uri.getPathSegments();
                                if (paths.size() == 0) return;
                                if (paths.get(0).equalsIgnoreCase("categories")) {
                                    intent = CategoryThemesActivity.newIntent(context, entry.getKey(), entry.getTitle());
                                }
                            } else if ("http".equals(scheme)) {
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                            }
                            if (null != intent) {
                                ActivityCompat.startActivity((Activity) context, intent, null);
                            }

                            // The event is logged whenever the scheme is non-empty, even if no
                            // intent was started. The clicked view's class separates a text "more"
                            // link from an image banner, and any other view logs nothing.
                            if (view instanceof AppCompatTextView){
                                KAE.LogEvent(context, "home", "more", "item", "n", entry.getUrl());
                            } else if (view instanceof AppCompatImageView) {
                                KAE.LogEvent(context, "home", "banner", "item", "n", entry.getUrl());
                            }
                        }
                    }
                }

                @Override
                public void onClick(View view, Item item) {
                    onAction(context, item);
                    KAE.LogEvent(context, "home", "card", "item", "n", item.name);
                }
            });
        }

        if (holder instanceof ItemSliderViewHolder) {
            // A reference is added on every bind, so one slider can be listed more than once.
            // Auto-cycling starts at once.
            mSliderRefList.add(new WeakReference<SliderLayout>(((ItemSliderViewHolder) holder).sliderLayout));
            ((ItemSliderViewHolder) holder).startAutoCycle();
        }

        if (holder instanceof ItemSliderViewHolder) {
            ((ItemSliderViewHolder) holder).setOnSliderItemClickListener(new ItemSliderViewHolder.OnSliderItemClickListener() {
                @Override
                public void onClick(BaseSliderView view, Item item) {
                    onAction(context, item);
                    KAE.LogEvent(context, "home", "slider", "item", "n", item.name);
                }
            });
        }

        if (holder instanceof ItemSingleViewHolder) {
            ((ItemSingleViewHolder) holder).setOnActionClickListener(new ItemSingleViewHolder.OnActionClickListener() {
                @Override
                public void onActionClick(View view, Item entry) {
                    // With a package name, the item goes to a Play Store or browser download;
                    // without one, the sticker detail screen opens. The download event is logged
                    // in both cases.
                    if (!TextUtils.isEmpty(entry.pkgName)) {
                        GooglePlay.startGooglePlayOrByBrowser(context, entry.downloadUrl);
                    } else {
                        ActivityCompat.startActivity((Activity) context, StickerOnlineDetailActivity.newIntent(context, entry), null);
                    }

                    KAE.LogEvent(context, "home", "download", "item", "n", entry.name);
                }
            });
        }
        if (holder instanceof ItemLinearViewHolder) {
            ((ItemLinearViewHolder) holder).setOnActionClickListener(new ItemLinearViewHolder.OnActionClickListener() {
                @Override
                public void onActionClick(View view, Item entry) {
                    // Same download handling and logging as the single holder's action button.
                    if (!TextUtils.isEmpty(entry.pkgName)) {
                        GooglePlay.startGooglePlayOrByBrowser(context, entry.downloadUrl);
                    } else {
                        ActivityCompat.startActivity((Activity) context, StickerOnlineDetailActivity.newIntent(context, entry), null);
                    }
                    KAE.LogEvent(context, "home", "download", "item", "n", entry.name);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateNormalViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types 8 and 9 share the ad builder, and type 4 is a single holder given ratio 2.048. A
        // type outside 1 to 10 leaves the holder null.
        switch (viewType) {
            case 1:
                holder = ItemSliderViewHolder.holder(inflater, parent, viewType);
                break;
            case 2:
                holder = ItemTitleViewHolder.holder(inflater, parent, viewType);
                break;
            case 9:
            case 8: {
                ItemBannerAdViewHolderBuilder builder = new ItemBannerAdViewHolderBuilder();
                holder = builder.getAdViewHolder(inflater.getContext(), viewType);
                // Registered here so onDestroyView can later clear this holder's ad.
                mItemBannerAdViewHolderList.add(((ItemBannerAdViewHolder) holder));
                break;
            }
            case 3:
                holder = ItemSingleViewHolder.holder(inflater, parent, viewType);
                break;
            case 4: {
                holder = ItemSingleViewHolder.holder(inflater, parent, viewType);
                ((ItemSingleViewHolder) holder).setRatio(2.048F);
                break;
            }
            case 5:
                holder = ItemLinearViewHolder.holder(inflater, parent, viewType);
                break;
            case 6:
                holder = ItemBannerViewHolder.holder(inflater, parent, viewType);
                break;
            case 7:
                holder = ItemListViewHolder.holder(inflater, parent, viewType);
                break;
            case 10:
                holder = ItemDoubleViewHolder.holder(inflater, parent, viewType);
                break;
        }
        return holder;
    }

    /**
     * Clears each builder's ad, then empties the list so a second call finds nothing to do.
     */
    public void onDestroyView() {
        if (null != mItemBannerAdViewHolderList && mItemBannerAdViewHolderList.size() > 0) {
            for (ItemBannerAdViewHolder holder : mItemBannerAdViewHolderList) {
                if (null != holder) {
                    if (null != holder.builder)
                        holder.builder.clearAD();
                }
            }
            mItemBannerAdViewHolderList.clear();
        }
    }

    public void onPause() {
        if (null != mSliderRefList) {
            // Walks backwards so that removing index i does not shift entries not yet visited.
            // Cleared references are dropped and live sliders stop cycling.
            for (int i = mSliderRefList.size() - 1; i >= 0; i--) {
                WeakReference<SliderLayout> ref = mSliderRefList.get(i);
                if (null != ref) {
                    if (null == ref.get()) {
                        mSliderRefList.remove(i);
                        continue;
                    }
                    ref.get().stopAutoCycle();
                }
            }
        }
    }

    public void onResume() {
        if (null != mSliderRefList) {
            // Restarts every slider still reachable. Cleared references are left here for onPause
            // or recycling to remove.
            for (WeakReference<SliderLayout> ref : mSliderRefList) {
                if (null != ref && null != ref.get()) {
                    ref.get().startAutoCycle();
                }
            }
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ItemSliderViewHolder) {
            // Scanning from the newest, drops the cleared entries up to the one that points at this
            // holder's slider, and that one. The holder is then cleaned.
            for (int i = mSliderRefList.size() - 1; i >= 0; i--) {
                WeakReference<SliderLayout> ref = mSliderRefList.get(i);
                if (null != ref) {
                    SliderLayout slider = ref.get();
                    if (null == slider || slider.equals(((ItemSliderViewHolder) holder).sliderLayout)) {
                        mSliderRefList.remove(i);
                        if (null != slider) {
                            break;
                        }
                    }
                }
            }
            ((ItemSliderViewHolder) holder).clean();
        }
    }

    /**
     * Replaces all rows under the lock and redraws. data must not be null, since the old rows are
     * already gone by the time addAll runs.
     */
    public void setList(List<LayoutItemEntry> data) {
        synchronized (mObject) {
            list.clear();
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

}
