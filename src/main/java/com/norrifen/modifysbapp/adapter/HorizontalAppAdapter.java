/*
 * Inflates one row per AppInfo and adds all of them to a CommentListLayout, which has no view
 * recycling. Callers set the items and the target layout with setListView, then call populateList.
 * It clears the layout and calls createItemView for each index in order. Each row shows an image,
 * the title and the size. It passes the item and icon view to the inherited bind and forwards row
 * taps to the layout's item-click listener by position. The Context-only and Activity constructors
 * leave items null until setItems is called.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.download.home.view.DownloadHolder;
import com.norrifen.download.home.view.ImgProgress;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.CommentListLayout;

import java.util.ArrayList;
import java.util.List;

public class HorizontalAppAdapter extends DownloadHolder {

    private CommentListLayout listView;
    private Context context;
    private List<AppInfo> items;
    /**
     * Only the Activity constructor sets this; with the other constructors it stays null and is
     * still passed to bind.
     */
    private Activity activity;


    public HorizontalAppAdapter(Context context) {
        this.context = context;
    }


    /**
     * Sets activity and also uses it as context, which createItemView inflates with.
     */
    public HorizontalAppAdapter(Activity activity) {
        this.activity=activity;
        this.context = activity;
    }

    public HorizontalAppAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        setItems(items);
    }

    public void setListView(CommentListLayout listView) {
        this.listView = listView;
    }

    public List<AppInfo> getItems() {
        return items;
    }

    public void setItems(List<AppInfo> items) {
        // A null argument becomes a new empty list, so after any setItems call, items is never
        // null.
        if (items == null) {
            items = new ArrayList<AppInfo>();
        }
        this.items = items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null only while items was never set. An index at or past the size throws
     * ArrayIndexOutOfBoundsException, and a negative index fails inside items.get.
     */
    public AppInfo getItemAt(int index) {
        AppInfo appInfo = null;
        if (items == null) {
            return null;
        }
        if (index >= items.size())
            throw new ArrayIndexOutOfBoundsException();

        appInfo = items.get(index);
        return appInfo;
    }


    /**
     * There is no bounds check, so position must be a valid index and items must be set.
     */
    public View createItemView(final int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.recommend_horizontal_item_layout, null, false);


        ImgProgress iconIv = (ImgProgress) view.findViewById(R.id.recommend_item_icon_iv);
        TextView itemNameTv = (TextView) view.findViewById(R.id.recommend_item_name_tv);
        TextView itemSizeTv = (TextView) view.findViewById(R.id.recommend_item_size_tv);
        TextView itemDownCountTv = (TextView) view.findViewById(R.id.recommend_item_downcount_tv);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.recommend_item_layout);
        AppInfo info = items.get(position);


        // The thumb is preferred, and the icon is used only when the thumb is empty.
        if (ValidationUtils.isNotEmptyValue(info.getThumb())) {
            iconIv.setImageUrl(info.getThumb());
        }else {
            iconIv.setImageUrl(info.getIcon());
        }


        itemNameTv.setText(info.getTitle());
        bind(activity, info, iconIv);

        if (ValidationUtils.isNotEmptyValue(info.getShowFileSize())) {
            itemSizeTv.setText(info.getShowFileSize());
        } else {
            // Each row is freshly inflated, so hiding an empty size never has to be undone for
            // another item.
            itemSizeTv.setVisibility(View.GONE);
        }


        if(ValidationUtils.isNotEmptyValue(info.getDownSize())){
            // the download size is not shown in this row
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a list view, taps on the row are ignored.
                if(listView!=null)
                    listView.getItemClickListener().onItemClick(position);
            }
        });


        return view;
    }

    public void populateList() {
        if (listView == null)
            throw new NullPointerException("listview is null, please bindListView first...");
        // Old rows are removed before the empty check, so populating an empty list clears the
        // layout.
        listView.removeAllViews();
        if (items == null || items.size() == 0)
            return;
        int size = items.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Passing index to addView keeps rows in item order, and the same index is what the row's
        // click listener reports.
        for (int index = 0; index < size; index++) {
            View view = createItemView(index);
            if (view == null)
                throw new NullPointerException("view is null");
            listView.addView(view, index, params);
        }
    }
}
