/*
 * Binds a two-cell row from a LayoutItemEntry: the first item fills the left SingleThemeView and
 * the second, if there is one, fills the right. A tap on a cell reports its Item through
 * clickContent, and a tap on a cell's action goes to this class's own OnActionClickListener.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;
import com.bralerix.plugin.kika.widget.SingleThemeView;

public class ItemDoubleViewHolder extends BaseViewHolder {


	SingleThemeView leftItem;
	SingleThemeView rightItem;
	/**
	 * Checked for null before each use, so action taps are ignored while it is unset.
	 */
	OnActionClickListener mOnActionClickListener;


	public ItemDoubleViewHolder(View itemView) {
		super(itemView);
		leftItem = (SingleThemeView) itemView.findViewById(R.id.left_item);
		rightItem = (SingleThemeView) itemView.findViewById(R.id.right_item);
	}

	public static ItemDoubleViewHolder holder(LayoutInflater layoutInflater,
											  ViewGroup parent,
											  int viewType) {
		return new ItemDoubleViewHolder(view(layoutInflater, parent, viewType));
	}


	public static View view(LayoutInflater layoutInflater,
							ViewGroup parent,
							int viewType) {
		return layoutInflater.inflate(R.layout.home_item_double, parent, false);
	}

	@Override
	public void setEntry(LayoutItemEntry entry) {
		// A null entry leaves both cells showing whatever they last held, because nothing here
		// clears a recycled holder.
		if (entry != null) {
			final Item item = entry.getItems().get(0);
			leftItem.setTitle(item.name);
			leftItem.setImage(item.image);
			leftItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickContent(v, item);
				}
			});

			leftItem.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnActionClickListener != null) {
						mOnActionClickListener.onActionClick(view, item);
					}
				}
			});
			// With one item, the right cell becomes INVISIBLE rather than GONE, so it keeps its
			// layout space and the left cell does not move. Entries with more than two items show
			// only the first two, and a recycled holder turns the right cell visible again when it
			// is bound to a two-item entry.
			if (entry.getItems().size() < 2) {
				rightItem.setVisibility(View.INVISIBLE);
			} else {
				rightItem.setVisibility(View.VISIBLE);
				final Item rightItemData = entry.getItems().get(1);
				rightItem.setTitle(rightItemData.name);
				rightItem.setImage(rightItemData.image);
				rightItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickContent(v, rightItemData);
					}
				});

				rightItem.setOnActionClickListener(new SingleThemeView.OnActionClickListener() {
					@Override
					public void onClick(View view) {
						if (mOnActionClickListener != null) {
							mOnActionClickListener.onActionClick(view, rightItemData);
						}
					}
				});
			}
		}
	}


	public interface OnActionClickListener {
		void onActionClick(View view, Item item);
	}
}
