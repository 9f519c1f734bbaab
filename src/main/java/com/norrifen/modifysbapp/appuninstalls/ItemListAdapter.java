/*
 * Base list adapter that keeps rows in items and refreshes the list after each change. items may
 * be null until set: getCount and addAll handle that, while addFirst, clear and getItem expect a
 * list. All the append-style methods forward to addAll.
 */
package com.norrifen.modifysbapp.appuninstalls;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

	protected List<T> items;

	public List<T> getItems() {
		return items;
	}

	public void addFirst(T item) {
		this.items.add(0, item);
		notifyDataSetChanged();
	}

	public void addAll(List<T> list) {
		if (this.items == null) {
			this.items = new ArrayList<T>();
		}
		this.items.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		this.items.clear();
		notifyDataSetChanged();
	}

	/** Shows list instead of the current items. */
	public void setItems(List<T> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	public void appendItems(List<T> list) {
		addAll(list);
	}

	public void addItems(List<T> list) {
		addAll(list);
	}

	public void addData(List<T> list) {
		addAll(list);
	}

	public void addApps(List<T> list) {
		addAll(list);
	}

	public void appendData(List<T> list) {
		addAll(list);
	}

	public void clearData() {
		clear();
	}

	@Override
	public int getCount() {
		return getItems() == null ? 0 : this.items.size();
	}

	@Override
	public T getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes when earlier rows are removed or inserted.
		return position;
	}

}
