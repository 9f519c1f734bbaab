/*
 * Builds one clickable text row per tag string into a CommentListLayout. Callers set the layout
 * with setListView and the items with setItems or the two-argument constructor, then call
 * populateList. It clears the layout and adds a freshly inflated row for each tag in order.
 * Tapping a tag forwards its position to the layout's item-click listener.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.view.CommentListLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchTagListHelper {

    private List<String> items;
    private Context context;
    private CommentListLayout listView;

    public SearchTagListHelper(Context context) {
        this.context = context;
    }

    public SearchTagListHelper(Context context, List<String> items) {
        this.context = context;
        setItems(items);
    }

    public void setListView(CommentListLayout listView) {
        // A null layout is rejected at once, instead of failing later in populateList or on a tap.
        if (listView == null) {
            throw new IllegalArgumentException();
        }
        this.listView = listView;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        // A null argument becomes a new empty list, so after any setItems call, items is never
        // null.
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null only while items was never set; an index at or past the size throws
     * ArrayIndexOutOfBoundsException, and a negative index fails in items.get.
     */
    public String getItemAt(int index) {
        String item = null;
        if (items == null) {
            return null;
        }
        if (index >= items.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }
        item = items.get(index);
        return item;
    }

    public View createItemView(final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_bottom_item_tv, null, false);
        TextView tagNameTv = (TextView) view.findViewById(R.id.search_bottom_tagname_tv);

        tagNameTv.setText(items.get(position));
        // The listener sits on the text view itself and captures the row's position at creation
        // time.
        tagNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.getItemClickListener().onItemClick(position);
            }
        });

        return view;
    }

    public void populateList() {
        if (listView == null) {
            throw new NullPointerException("listview is null, please bindListView first...");
        }
        // Old rows are removed before the empty check, so an empty tag list clears the layout.
        listView.removeAllViews();

        if (items == null || items.size() == 0) {
            return;
        }

        int itemSize = items.size();
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants, so each row fills the width
        // and wraps its height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);

        for (int i = 0; i < itemSize; i++) {
            View view = createItemView(i);
            if (view == null) {
                throw new NullPointerException("view is empty");
            } else {
                listView.addView(view, i, layoutParams);
            }
        }
    }
}
