/*
 * Generic adapter base that keeps a list of T and leaves the filling of each row to subclasses
 * through convert. getView builds an AdapterViewHolder for the layout and position on each call
 * and returns its view, so subclasses only bind data. The list grows through prependItems and
 * appendItems, and each of these refreshes the list.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	private int layoutResId;

	private List<T> items;
	public LayoutInflater inflater;

	public BaseListAdapter(Context context, int layoutResId) {
		this(context, new ArrayList<T>(), layoutResId);
	}

	public BaseListAdapter(Context context, List<T> items, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterViewHolder holder = new AdapterViewHolder(context, parent,
				layoutResId, position);

		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(AdapterViewHolder holder, T item);

	/**
	 * The passed list is modified: the current items are added to its end, then the adapter's list
	 * is emptied and refilled from it. For example, current [c, d] and new [a, b] give [a, b, c,
	 * d].
	 */
	public void prependItems(List<T> items){
		items.addAll(this.items);
		this.items.removeAll(this.items);
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void appendItems(List<T> items){
		this.items.addAll(items);
		notifyDataSetChanged();
	}
}
