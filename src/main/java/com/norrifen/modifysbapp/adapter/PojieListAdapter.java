/*
 * Lists a fixed five rows, and an AppGroupHolder binds each one to the app list at its position in
 * dataLists plus the shared data list. Rows are recycled: a new view gets a holder stored as its
 * tag, and a recycled view reuses that holder before bind is called.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.AppGroupHolder;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class PojieListAdapter extends BaseAdapter {
    private Context context;
    private List<List<AppInfo>> dataLists;
    List<AppInfo> data;

    Activity activity;

    public PojieListAdapter(Context context, List<List<AppInfo>> dataLists, List<AppInfo> data, Activity activity) {
        this.context = context;
        this.dataLists = dataLists;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The count is fixed at five, so dataLists must hold at least five lists or getView fails
        // on get(position).
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGroupHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_pojie_list_item, null);
            holder = new AppGroupHolder(convertView, context, this, activity);
            convertView.setTag(holder);

        } else {
            holder = (AppGroupHolder) convertView.getTag();
        }
        holder.bind(position, dataLists.get(position), data);

        return convertView;
    }
}
