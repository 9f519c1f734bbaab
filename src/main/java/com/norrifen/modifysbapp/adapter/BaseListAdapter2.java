/*
 * Keeps a LinkedList of items behind a BaseAdapter, with helpers that change the list and then
 * call notifyDataSetChanged so attached views redraw; subclasses supply getView.
 */
package com.norrifen.modifysbapp.adapter;

import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseListAdapter2<T>  extends BaseAdapter {

    protected LinkedList<T> items;

    public LinkedList<T> getItems() {
        return items;
    }

    //添加在最前面
    public void addItemFirst(T game) {

        items.add(0, game);
        notifyDataSetChanged();

    }

    public void setItems(List<T> items) {

        if (items != null) {
            // The cast requires the passed list to be a LinkedList; a null list leaves the current
            // items in place but still triggers a refresh.
            this.items = (LinkedList<T>) items;
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (items == null) {
            items = new LinkedList<T>();
        }
        items.addAll(list);

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return getItems() == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

}
