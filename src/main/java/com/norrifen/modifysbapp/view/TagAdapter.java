package com.norrifen.modifysbapp.view;

import android.view.View;

import java.util.List;

/** Hands TagFlowLayout one view per item. */
public abstract class TagAdapter<T> {

    private final List<T> items;

    public TagAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(BaseFlowLayout parent, int position, T t);
}
