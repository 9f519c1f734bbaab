/*
 * Builds rows for AppInfo3 items into a CommentListLayout in the same flow: setItems and
 * setListView first, then populateList, which clears the layout and adds one freshly inflated row
 * per item. Display fields such as thumb, title, size and third_title are read from AppInfo3
 * directly. Each item is converted with ListViewUtil.toAppInfo for the inherited bind and the
 * icon's click handling. Row taps go to the layout's item-click listener with the row position.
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
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.CommentListLayout;

import java.util.ArrayList;
import java.util.List;

public class RecommendHorizontalAdapter2 extends DownloadHolder {

    private CommentListLayout listView;
    private Context context;
    /**
     * Stays null when only the Context or Activity constructor is used, until setItems runs.
     */
    private List<AppInfo3> items;
    private Activity activity;

    public RecommendHorizontalAdapter2(Context context) {
        this.context = context;
    }

    /**
     * Sets activity and also uses it as context, which createItemView inflates with. The
     * Context constructors leave activity null instead, and that null is then passed to bind and
     * setOnClick.
     */
    public RecommendHorizontalAdapter2(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public RecommendHorizontalAdapter2(Context context, List<AppInfo3> items) {
        this.context = context;
        setItems(items);
    }

    public void setListView(CommentListLayout listView) {
        this.listView = listView;
    }

    public List<AppInfo3> getItems() {
        return items;
    }

    public void setItems(List<AppInfo3> items) {
        // A null argument becomes a new empty list, so after any setItems call, items is never
        // null.
        if (items == null) {
            items = new ArrayList<AppInfo3>();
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
    public AppInfo3 getItemAt(int index) {
        AppInfo3 appInfo = null;
        if (items == null) {
            return null;
        }
        if (index >= items.size())
            throw new ArrayIndexOutOfBoundsException();

        appInfo = items.get(index);
        return appInfo;
    }

    /**
     * There is no bounds or null check, so position must index an existing item.
     */
    public View createItemView(final int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.recommend_horizontal_item_layout, null, false);
        ImgProgress iconIv = (ImgProgress) view.findViewById(R.id.recommend_item_icon_iv);
        TextView itemNameTv = (TextView) view.findViewById(R.id.recommend_item_name_tv);
        TextView itemSizeTv = (TextView) view.findViewById(R.id.recommend_item_size_tv);
        TextView itemDownCountTv = (TextView) view.findViewById(R.id.recommend_item_downcount_tv);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.recommend_item_layout);

        AppInfo3 info = items.get(position);

        /*Process logo*/
        iconIv.setImageUrl(info.getThumb());
        itemNameTv.setText(info.getTitle());

        /*download operate layout */
        AppInfo app = ListViewUtil.toAppInfo(info);
        // bind and setOnClick get the same converted AppInfo instance, so the download binding and
        // icon taps work on one object per row.
        bind(activity, app, iconIv);
        iconIv.setOnClick(app,this,activity);

        if (ValidationUtils.isNotEmptyValue(info.getShowFileSize())) {
            itemSizeTv.setText(info.getShowFileSize());
        } else {
            // Each row is freshly inflated, so a hidden size view never leaks to another item.
            itemSizeTv.setVisibility(View.GONE);
        }

        // third_title is written only when modelid is empty; otherwise the layout's own text stays
        // in the count view.
        if (!ValidationUtils.isNotEmptyValue(info.getModelid())) {
            itemDownCountTv.setText(info.getThird_title());
        }

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listView is used without a null check; rows added by populateList always have
                // it, because populateList throws when it is unset.
                listView.getItemClickListener().onItemClick(position);
            }
        });

        return view;
    }

    public void populateList() {
        if (listView == null)
            throw new NullPointerException("listview is null, please bindListView first...");
        // Old rows are removed before the empty check, so an empty list still clears the layout.
        listView.removeAllViews();
        if (items == null || items.size() == 0)
            return;
        int size = items.size();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The loop index is both the insertion index and the position captured by the row's click
        // listener, so taps map to items in order.
        for (int index = 0; index < size; index++) {
            View view = createItemView(index);
            if (view == null)
                throw new NullPointerException("view is null");
            listView.addView(view, index, params);
        }
    }
}
