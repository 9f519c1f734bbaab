/*
 * Feeds a ListView whose first row uses a home layout bound by AppItemHolder, while every other
 * row uses the game layout bound by ChoiceAppHolder. getItemViewType picks the layout by position.
 * getViewTypeCount reports two types, so recycled views only come back to rows of their own type,
 * which keeps the tag casts in getView valid. The constructor also installs a click listener on
 * the ListView that opens AppContentPagerActivity for the tapped app.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.adapter.holder.AppItemHolder;
import com.norrifen.modifysbapp.adapter.holder.ChoiceAppHolder;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class HomeGameAppAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> apps;
    private final int homeViewType = 0;
    private final int gameViewType = 1;
    Activity activity;

    public HomeGameAppAdapter(Context context, List<AppInfo> apps, ListView listView, Activity activity) {
        this.context = context;
        this.apps = apps;
        this.activity = activity;
        // Clicks are handled on the ListView, not on row views. The item is looked up through the
        // AdapterView, and its app id is passed as the "appId" extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = (AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AppContentPagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("appId", app.getAppID());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Appends to the same list the caller passed in and refreshes the rows.
     */
    public void addItems(List<AppInfo> list) {
        this.apps.addAll(list);
        notifyDataSetChanged();
    }

    public List<AppInfo> getItems() {
        return this.apps;
    }

    /**
     * Only swaps the reference; rows refresh after the next notifyDataSetChanged call.
     */
    public void setItems(List<AppInfo> list) {
        this.apps = list;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Example: position 0 gives type 0 (home layout); positions 1, 2 and beyond all give type 1
     * (game layout).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return homeViewType;
        } else {
            return gameViewType;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type is set; the other stays null and is not touched
        // by the bind switch below.
        AppItemHolder appHolder = null;
        ChoiceAppHolder gameHolder = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case homeViewType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.vqs_home_item, null);
                    appHolder = new AppItemHolder(context, convertView);
                    convertView.setTag(appHolder);
                    break;
                case gameViewType:
                    convertView = LayoutInflater.from(context).inflate(R.layout.vqs_gameapp_item, null);
                    gameHolder = new ChoiceAppHolder(context, convertView);
                    convertView.setTag(gameHolder);
                    break;
            }
        } else {
            switch (type) {
                case homeViewType:
                    appHolder = (AppItemHolder) convertView.getTag();
                    break;
                case gameViewType:
                    gameHolder = (ChoiceAppHolder) convertView.getTag();
                    break;
            }
        }
        AppInfo app = apps.get(position);
        switch (type) {
            case homeViewType:
                // The home holder also receives the position, while the game holder binds from the
                // app and activity only.
                appHolder.bind(app, position, activity);
                break;
            case gameViewType:
                gameHolder.bind(app, activity);
                break;
        }
        return convertView;
    }
}
