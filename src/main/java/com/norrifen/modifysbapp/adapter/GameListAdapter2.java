/*
 * Adapts a list of AppInfo entries to a ListView. The constructor keeps the caller's list, passes
 * a non-null list to the parent's addItems, and attaches a click listener that hands the tapped
 * entry to AppNavigator.handleAppClick. getCount and getItemAt read only the local items field,
 * and updateData swaps that field. Each row is inflated from newf_item and bound through a
 * TimedAppHolder kept in the view's tag, which also receives the activity.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.TimedAppHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter2 extends ItemListAdapter {
    Activity activity;
    private Context context;
    List<AppInfo> items;
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * A null list is replaced by a new empty list, so getCount returns 0 instead of throwing; only
     * a non-null list is passed to addItems.
     */
    public GameListAdapter2(Context context,ListView listView, List<AppInfo> items, Activity activity) {
        this.context = context;
        this.items =items;
        this.activity=activity;
        if (items!=null){
            addItems(items);
        }else {
            this.items = new ArrayList<AppInfo>();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getItemAtPosition goes through this adapter's getItem, so the clicked
                // entry comes from the items field.
                AppInfo item = (AppInfo) parent.getItemAtPosition(position);
                AppNavigator.handleAppClick(item,context);
            }
        });
    }

    /** Shows items from now on, e.g. the caller's list after it grew by a page. */
    public void updateData(List<AppInfo> items) {
        // Only the reference is swapped and addItems is not called again, so the list the parent
        // class received in the constructor is left as it was.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0..size-1 throw IndexOutOfBoundsException.
     */
    public AppInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TimedAppHolder holder = null;
        try {
            // With a null context nothing is inflated and no holder is made, so view stays null
            // and null is returned.
            if (convertView == null) {
                if(context!=null){
                    view = android.view.View.inflate(context, R.layout.newf_item, null);
                    holder = new TimedAppHolder(context, view);
                    view.setTag(holder);
                }

            } else {
                holder = (TimedAppHolder) convertView.getTag();
            }
          if(holder!=null){
              holder.bind(items .get(position),activity);
          }

        } catch (Exception e) {
// Any exception while inflating or binding, such as a failed tag cast, is only printed, and the
// view is returned whether or not it was bound.
e.printStackTrace();
        }
        return view;
    }





}
