/*
 * Shows search results as groups: each row has a group title and a horizontal RecyclerView of that
 * group's apps, driven by a nested RRecommendItemThreeAdapter. Each inflated row gets its own
 * inner adapter once, and each bind swaps in the group's list and resets its click listener.
 * Tapping an app reports a statistic and hands the app to AppNavigator. Tapping the group title
 * opens SearchHandlerActivity with the group type and the current keyword.
 */
package com.norrifen.modifysbapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.SearchHandlerActivity;
import com.norrifen.modifysbapp.model.AppGroup;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.wdj.ad.WDJmanager;

import java.util.List;

public class SearchMultiAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AppGroup> items;
    private String keyword;


    public SearchMultiAdapter(Context context, List<AppGroup> appGroups) {
        this.items = appGroups;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public SearchMultiAdapter(Context context, List<AppGroup> appGroups, String keyword) {
        this.items = appGroups;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.keyword = keyword;

    }

    /**
     * This constructor leaves items null, so setItems must be called before the adapter is queried
     * or appended to. Otherwise getCount and appendItems throw NullPointerException.
     */
    public SearchMultiAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<AppGroup> getItems() {
        return items;
    }

    public void setItems(List<AppGroup> items) {
        this.items = items;
    }

    /**
     * Adds to the held list itself, which is the caller's list when it came in through a
     * constructor or setItems.
     */
    public void appendItems(List<AppGroup> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchMultiViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_muilt_item_layout, null);
            viewHolder = new SearchMultiViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.recommend_item_one_title_tv);
            viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recommend_item_one_recyclerview);
            viewHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.recommend_title_layout);
            //线性布局
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.recyclerView.setLayoutManager(linearLayoutManager);
            // The inner adapter is created only when the row is inflated and is then reused with
            // the view, so later binds just replace its items.
            viewHolder.innerAdapter = new RRecommendItemThreeAdapter(context);
            viewHolder.recyclerView.setAdapter(viewHolder.innerAdapter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchMultiViewHolder) convertView.getTag();
        }
        final AppGroup appGroup = items.get(position);
        viewHolder.titleView.setText(appGroup.getTitle());
        // The group list is set and notified on every bind, since the reused inner adapter may
        // still hold another group's apps.
        viewHolder.innerAdapter.setItems(appGroup.getList());
        viewHolder.innerAdapter.notifyDataSetChanged();
        // The listener captures this group's list. The position it receives is the inner item
        // index, which shadows the outer row position.
        final List<AppInfo> appList = items.get(position).getList();
        viewHolder.innerAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
            @Override
            public void onViewClick(View v, int position) {
                AppInfo appInfo = appList.get(position);
                // Apps whose apkid is "wandou" have their download URL array replaced before
                // navigation. The new value is a one-element JSON array holding the URL that
                // WDJmanager builds from the app's own download URL.
                if ("wandou".equals(appInfo.getApkid())) {
                    WDJmanager wdj = WDJmanager.getInstance();
                    appInfo.setDownUrl_arr("[\"" + wdj.getDownUrl(appInfo.getDownUrl(), "1") + "\"]");
                }
                StatisticsReporter.report(appInfo.getAppID(), appInfo.getTitle(), "1", "0");
                AppNavigator.handleAppClick(appInfo, context);
            }

            @Override
            public void onStringClick(String capture, int position) {
                StatisticsReporter.report(capture, appList.get(position).getTitle(), "2", "0");
            }
        });
        viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("type", appGroup.getType());
                // The keyword is read when the title is clicked, not when the row is bound, so a
                // later setKeyword applies to rows already on screen.
                bundle.putString("keyword", keyword);
                AppNavigator.startActivityWithBundle(context, SearchHandlerActivity.class, bundle);
            }
        });
        return convertView;
    }

    class SearchMultiViewHolder {
        TextView titleView;
        RecyclerView recyclerView;
        RRecommendItemThreeAdapter innerAdapter;
        RelativeLayout titleLayout;
    }

}
