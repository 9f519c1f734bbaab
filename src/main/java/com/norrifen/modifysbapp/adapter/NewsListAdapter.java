/*
 * Shows news items as AppInfo rows built from the news_activity_item layout and bound by
 * TopicHolder. The constructor seeds the inherited list with the given apps. It also registers a
 * ListView click handler that opens AppContentPagerActivity with the app id, the package name and
 * an "other" value of "4". getView catches any exception during inflation or binding, prints it
 * and still returns the row view.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.adapter.holder.TopicHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * items and appendItems come from ItemListAdapter. getItem is routed through getApp so callers
 * get an AppInfo.
 */
public class NewsListAdapter extends ItemListAdapter<AppInfo> {
    private Context context;
    Activity activity;

    @Override
    public AppInfo getItem(int position) {
        return getApp(position);
    }

    public NewsListAdapter(Context context, ListView listView, Activity activity, List<AppInfo> apps) {
        this.context = context;
        this.activity = activity;
        // Any exception while appending is printed and swallowed, so construction still goes on to
        // install the click listener.
        try {
            // A null list adds nothing and leaves the inherited items as it was.
            if (apps != null) {
                appendItems(apps);
            } else {
                new LinkedList<AppInfo>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken through the ListView rather than items, so the position is
                // resolved by the list the click came from.
                AppInfo app = (AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppContentPagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appId", app.getAppID());
                bundle.putString("packageName", app.getPackName());
                bundle.putString("other", "4");
                intent.putExtras(bundle);
                // The new-task flag lets the start go through the stored Context even when that
                // Context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public void addItems(List<AppInfo> apps) {
        appendItems(apps);
    }

    /**
     * Casts the superclass item to AppInfo; getItem delegates here.
     */
    public AppInfo getApp(int position) {
        return (AppInfo) super.getItem(position);
    }

    /**
     * Counts the inherited items list directly, the same list getView reads from.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicHolder topicHolderItem;
        View itemView = convertView;
        try {
            if (convertView == null) {
                // Without a context no row is inflated: the holder stays null, nothing is bound,
                // and the null convertView is returned as the row.
                if (context != null) {
                    itemView = View.inflate(context, R.layout.news_activity_item, null);
                    topicHolderItem = new TopicHolder(context, itemView);
                    itemView.setTag(topicHolderItem);
                } else {
                    topicHolderItem = null;
                }
            } else {
                topicHolderItem = (TopicHolder) convertView.getTag();
            }
            if (topicHolderItem != null) {
                topicHolderItem.bind(items.get(position), activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }
}
