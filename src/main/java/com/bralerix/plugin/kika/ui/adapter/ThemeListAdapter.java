/*
 * Backs a RecyclerView of theme cards, appending themes in batches and sending a card tap or its
 * action-button tap to an OnItemClickListener along with the bound Theme.
 * DefaultOnItemClickListener supplies the usual handling: a card tap opens the theme detail
 * screen, and an action tap tries the theme's download link and falls back to the detail screen.
 * Both kinds of tap log an event.
 */
package com.bralerix.plugin.kika.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.model.app.Theme;
import com.bralerix.plugin.kika.ui.ThemeDetailActivity;
import com.bralerix.plugin.kika.ui.adapter.holder.SingleThemeViewHolder;
import com.bralerix.plugin.kika.utils.GooglePlay;
import com.bralerix.plugin.kika.widget.AutoMoreRecyclerView;
import com.bralerix.plugin.kika.widget.SingleThemeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ThemeListAdapter extends AutoMoreRecyclerView.Adapter<SingleThemeViewHolder> {
    private final Object mObject = new Object();
    OnItemClickListener mOnItemClickListener;
    private List<Theme> mThemeList = new ArrayList<>();

    /**
     * Appends under the lock and notifies only the new range; with 5 themes and 3 added, rows 5 to
     * 7 are reported as inserted. A null collection is ignored.
     */
    public void addAll(Collection<Theme> c) {
        if (c != null) synchronized (mObject) {
            mThemeList.addAll(c);
            notifyItemRangeInserted(mThemeList.size() - c.size(), c.size());
        }
    }

    public Theme getItem(int position) {
        return mThemeList.get(position);
    }

    @Override
    public int getNormalItemCount() {
        return mThemeList.size();
    }

    @Override
    public void onBindNormalViewHolder(SingleThemeViewHolder viewHolder, int position) {
        // The Theme is captured at bind time, so the listeners below report the theme that was
        // shown when the row was bound.
        final Theme item = getItem(position);
        viewHolder.setTheme(item);
        viewHolder.themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(view, item);
                }
            }
        });
        viewHolder.themeView.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickAction(view, item);
                }
            }

        });
    }

    @Override
    public SingleThemeViewHolder onCreateNormalViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The view type is passed unchanged to the holder factory.
        return SingleThemeViewHolder.holder(inflater, parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(View view, Theme item);

        void onClickAction(View view, Theme item);
    }

    public static class DefaultOnItemClickListener implements OnItemClickListener {
        /**
         * Held weakly so the listener does not keep the context reachable; each callback does
         * nothing once the reference is cleared.
         */
        private WeakReference<Context> mContextRef;

        public DefaultOnItemClickListener(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void onClick(View view, Theme item) {
            if (mContextRef.get() != null) {
                Context context = mContextRef.get();
                context.startActivity(ThemeDetailActivity.newIntent(context, item));
                KAE.LogEvent(context, "category", "card", "item", "n", item.name);
            }
        }

        @Override
        public void onClickAction(View view, Theme item) {
            if (mContextRef.get() != null) {
                Context context = mContextRef.get();
                // The detail screen opens instead when the theme has no download URL or when the
                // store-or-browser helper returns false.
                if (TextUtils.isEmpty(item.downloadUrl)
                        || !GooglePlay.startGooglePlayOrByBrowser(context, item.downloadUrl)) {
                    context.startActivity(ThemeDetailActivity.newIntent(context, item));
                }
                // This event is logged whether or not the link opened.
                KAE.LogEvent(context, "category", "download", "item", "n", item.name);
            }
        }

    }
}
