/*
 * Wraps a row view together with the ItemBannerAdViewHolderBuilder passed in, and keeps the
 * builder in a public field for callers.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemBannerAdViewHolder extends RecyclerView.ViewHolder {

	public ItemBannerAdViewHolderBuilder builder;


	public ItemBannerAdViewHolder(View itemView,
			ItemBannerAdViewHolderBuilder builder) {
		super(itemView);
		this.builder = builder;
	}
}
