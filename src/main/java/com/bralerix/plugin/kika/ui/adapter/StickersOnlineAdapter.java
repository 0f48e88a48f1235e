/*
 * Feeds a RecyclerView list that shows one banner slider row followed by one row per online
 * sticker, so each sticker index is the adapter position minus one. Sticker rows pass card taps
 * and action-button taps to an OnItemClickListener, along with the sticker index. Each bound
 * slider is kept as a weak reference so that onPause and onResume, called by the host from its own
 * lifecycle, can stop and restart auto-cycling. Recycling a slider row drops its reference, and
 * recycling a sticker row detaches that row from its downloader.
 */
package com.bralerix.plugin.kika.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.app.Banner;
import com.bralerix.plugin.kika.model.app.Sticker;
import com.bralerix.plugin.kika.ui.adapter.holder.StickerOnlineViewHolder;
import com.bralerix.plugin.kika.ui.adapter.holder.StickerSliderViewHolder;
import com.bralerix.plugin.kika.utils.DataTools;
import com.bralerix.plugin.kika.widget.AutoMoreRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickersOnlineAdapter extends AutoMoreRecyclerView.Adapter {
  OnItemClickListener mOnItemClickListener;
  /**
   * Lock held while setOnlineData replaces the sticker list.
   */
  private final Object mObject = new Object();
  private List<Sticker> mOnlineData = new ArrayList<>();
  private List<Banner> mHeadData = new ArrayList<>();
  /**
   * Weak references let sliders of discarded rows be garbage-collected; cleared entries are pruned
   * in onPause and onViewRecycled.
   */
  private List<WeakReference<SliderLayout>> mSliderRefList = new ArrayList<>();

  @Override
  public int getNormalItemCount() {
    // One extra row for the banner slider: with 3 stickers this returns 4, and with no stickers it
    // still returns 1.
    return mOnlineData == null ? 1 : mOnlineData.size() + 1;
  }

  @Override
  public int getNormalItemViewType(int position) {
    // Type 1 is the slider at position 0 and type 2 is every sticker row; onCreateNormalViewHolder
    // switches on these same values.
    return position == 0 ? 1 : 2;
  }

  @Override
  public void onBindNormalViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder == null || mOnlineData == null || position > mOnlineData.size()) return;
    if (position == 0) {
      ((StickerSliderViewHolder) holder).setEntry(mHeadData);
      // Registers the slider so that onPause and onResume can reach it later.
      mSliderRefList.add(new WeakReference<>(((StickerSliderViewHolder)holder).sliderLayout));
      ((StickerSliderViewHolder)holder).sliderLayout.startAutoCycle();
    } else {
      // With stickers [a, b, c], position 2 binds b at index 1.
      final Sticker sticker = mOnlineData.get(position - 1);
      final StickerOnlineViewHolder stickerHolder = (StickerOnlineViewHolder) holder;
      stickerHolder.bindNormalView(sticker, position - 1);
      if (mOnItemClickListener != null) {
        stickerHolder.buttonAction.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The layout position is read when the click happens, not captured at bind time, so
            // the index follows rows that have moved; subtracting 1 skips the slider row.
            mOnItemClickListener.onViewClick(stickerHolder, stickerHolder.getLayoutPosition() - 1);
          }
        });
        stickerHolder.cardView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mOnItemClickListener.onItemClick(stickerHolder.cardView, stickerHolder.getLayoutPosition() - 1);
          }
        });
      }
    }
  }



  @Override
  public RecyclerView.ViewHolder onCreateNormalViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder = null;
    switch (viewType) {
      case 1: {
        holder = StickerSliderViewHolder.holder(inflater, parent);
        ((StickerSliderViewHolder)holder).setPadding(0, 0, 0, DataTools.dp2px(inflater.getContext(), 4.0F));
        break;
      }

      case 2: {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_sticker_list_item, parent, false);
        holder = new StickerOnlineViewHolder(view);
        break;
      }
    }
    // Any view type other than 1 or 2 yields null.
    return holder;

  }

  public void onPause() {
    if (mSliderRefList != null) {
      // Walking backwards keeps the indexes of entries not yet visited valid after remove(i).
      for (int i = mSliderRefList.size() - 1; i >= 0; i--) {
        WeakReference<SliderLayout> ref = mSliderRefList.get(i);
        if (ref == null) {continue;}
        if (ref.get() == null) {
          mSliderRefList.remove(i);
        } else {
          ref.get().stopAutoCycle();
        }
      }
    }
  }

  public void onResume() {
    /**
     * refresh slider
     */
    if (mSliderRefList != null) {
      Iterator<WeakReference<SliderLayout>> iterator = mSliderRefList.iterator();
      while (iterator.hasNext()) {
        WeakReference<SliderLayout> ref = iterator.next();
        if (ref == null || ref.get() == null) continue;
        ref.get().startAutoCycle();
      }
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    super.onViewRecycled(holder);
    if (holder instanceof StickerSliderViewHolder) {
      ((StickerSliderViewHolder)holder).clean();
      // Removes at most one entry: the most recently added one that is either cleared or refers to
      // this holder's slider.
      for (int i = mSliderRefList.size() - 1; i >= 0; i--) {
        WeakReference<SliderLayout> ref = mSliderRefList.get(i);
        if (ref != null) {
          SliderLayout value = ref.get();
          if (value == null || value.equals(((StickerSliderViewHolder) holder).sliderLayout)) {
            mSliderRefList.remove(i);
            break;
          }
        }
      }
      ((StickerSliderViewHolder)holder).clean();
    } else {
      // Any row that is not a slider is treated as a sticker row here.
      StickerOnlineViewHolder localHolder = (StickerOnlineViewHolder) holder;
      if (localHolder.downloader != null) {
        // Detaches the holder from its downloader and clears the field, so the row is rebound
        // without one.
        localHolder.downloader.removeListener(localHolder);
        localHolder.downloader = null;
      }
    }
  }

  public void setHeadData(List<Banner> data) {
    this.mHeadData = data;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onViewClick(StickerOnlineViewHolder holder, int position);
  }

  public void setOnlineData(List<Sticker> data) {
    synchronized (mObject) {
      mOnlineData.clear();
      // Copies the entries into the adapter's own list, so later changes to the caller's list are
      // not seen; the full refresh also rebinds the slider row.
      mOnlineData.addAll(data);
      notifyDataSetChanged();
    }
  }


}
