/*
 * Inflates and binds a banner row that shows the first item of an entry as a center-cropped image
 * inside a card. Taps on the image report that single Item, while taps on the card report the
 * whole LayoutItemEntry, each through the matching BaseViewHolder.clickContent overload.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;

public class ItemBannerViewHolder extends BaseViewHolder {

	CardView cardView;
	AppCompatImageView imageView;

	public ItemBannerViewHolder(View view) {
		super(view);
		cardView = (CardView) view.findViewById(R.id.card_view);
		imageView = (AppCompatImageView) view.findViewById(R.id.image_view);
	}


	public static ItemBannerViewHolder holder(LayoutInflater layoutInflater,
											  ViewGroup parent,
											  int viewType) {

		return new ItemBannerViewHolder(view(layoutInflater, parent, viewType));
	}


	public static View view(LayoutInflater layoutInflater,
							ViewGroup parent,
							int viewType) {

		// Passing false attaches nothing yet, because RecyclerView adds the row itself; parent
		// still supplies the layout parameters.
		return layoutInflater.inflate(R.layout.home_item_banner, parent, false);
	}

	@Override
	public void setEntry(final LayoutItemEntry entry) {

		// Assumes the entry holds at least one item; only index 0 is shown.
		final Item item = entry.getItems().get(0);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickContent(v, item);
			}
		});

		Glide.with(itemView.getContext()).load(item.image).centerCrop().error(R.color.default_gray).into(imageView);
		cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				clickContent(v, entry);
			}
		});

	}
}
