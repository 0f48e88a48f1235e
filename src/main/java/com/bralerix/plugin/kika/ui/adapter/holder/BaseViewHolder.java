/*
 * Base holder for home-list rows. Subclasses bind a LayoutItemEntry in setEntry and send their
 * clicks through clickContent, which forwards them to one shared listener with two overloads: one
 * for a whole entry and one for a single item.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

	protected OnItemEntryClickListener mOnItemEntryClickListener;


	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Does nothing when no listener has been set, so clicks that come before
	 * setOnItemEntryClickListener are dropped.
	 */
	public void clickContent(View view, LayoutItemEntry entry) {
		if (mOnItemEntryClickListener != null) {
			mOnItemEntryClickListener.onClick(view, entry);
		}
	}

	public void clickContent(View view, Item entry) {
		if (mOnItemEntryClickListener != null) {
			mOnItemEntryClickListener.onClick(view, entry);
		}
	}

	public abstract void setEntry(LayoutItemEntry entry);

	public void setOnItemEntryClickListener(
			OnItemEntryClickListener onItemEntryClickListener) {
		mOnItemEntryClickListener = onItemEntryClickListener;
	}


	public interface OnItemEntryClickListener {
		void onClick(View view, LayoutItemEntry entry);

		void onClick(View view, Item entry);
	}
}
