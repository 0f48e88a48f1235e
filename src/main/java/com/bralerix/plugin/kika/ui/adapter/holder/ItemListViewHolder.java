/*
 * Shows every item of an entry as a horizontal scrolling list of text labels. Each holder owns one
 * nested RecyclerListViewAdapter, made in the constructor with a click listener that forwards taps
 * to clickContent. setEntry copies the entry's items into that adapter and attaches it with a
 * horizontal LinearLayoutManager.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ikeyboard.theme.PandaandBear.R;
import com.bralerix.plugin.kika.model.LayoutItemEntry;
import com.bralerix.plugin.kika.model.app.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemListViewHolder extends BaseViewHolder {


	public RecyclerView recyclerView;

	/**
	 * Made once per holder and reused across binds, so rebinding replaces its data instead of
	 * building a new adapter.
	 */
	private RecyclerListViewAdapter mAdapter;

	public ItemListViewHolder(View view) {
		super(view);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		mAdapter = new RecyclerListViewAdapter();
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onClick(View view, Item item) {
				clickContent(view, item);
			}
		});
	}


	public static ItemListViewHolder holder(LayoutInflater layoutInflater,
											ViewGroup parent,
											int viewType) {
		return new ItemListViewHolder(view(layoutInflater, parent, viewType));
	}

	public static View view(LayoutInflater layoutInflater,
							ViewGroup parent,
							int viewType) {

		return layoutInflater.inflate(R.layout.home_item_list, parent, false);
	}

	@Override
	public void setEntry(LayoutItemEntry entry) {
		mAdapter.setData(entry.getItems());
		// A new layout manager, plus the same adapter, is set on every bind, so the nested list is
		// laid out again for the new entry.
		LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(mAdapter);
	}


	static class RecyclerListViewAdapter extends RecyclerView.Adapter<ListItemViewHolder> {


		/**
		 * Starts as an empty list rather than null, so setData can clear and refill it in place.
		 */
		private List<Item> data = null;
		OnItemClickListener mOnItemClickListener;

		public RecyclerListViewAdapter() {
			data = new ArrayList<>();
		}

		@Override
		public int getItemCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}


		@Override
		public void onBindViewHolder(ListItemViewHolder holder, int position) {
			if (data != null && position <= data.size()) {
				final Item item = data.get(position);
				holder.text.setText(item.name);
				// Each bind replaces the label's listener, so a recycled row reports the item at
				// its current position.
				holder.text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null){
							mOnItemClickListener.onClick(v, item);
						}
					}
				});
			}
		}

		@Override
		public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_list_textview_item, parent, false);
			return new ListItemViewHolder(view);
		}


		/**
		 * Copies the item references into the adapter's own list, so later changes to the list
		 * passed in do not reach it until setData runs again; notifyDataSetChanged then rebinds
		 * every row.
		 */
		public void setData(List<Item> newData) {
			data.clear();
			data.addAll(newData);
			notifyDataSetChanged();
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			mOnItemClickListener = onItemClickListener;
		}

	}

	static class ListItemViewHolder extends RecyclerView.ViewHolder {

		public TextView text;

		public ListItemViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.text);
		}
	}


	public interface OnItemClickListener {
		public void onClick(View view, Item item);
	}

}
