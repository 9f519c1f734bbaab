/*
 * List adapter for the update screen. Each row inflates update_app_item_list once, keeps an
 * UpdateItemHolder in its tag, and rebinds it with the AppInfo at that position and the given
 * Activity.
 */
package com.norrifen.modifysbapp.applist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.UpdateAppActivity;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class UpdateAppAdapter extends ItemListAdapter {
    private List<AppInfo> appItems;
    private UpdateAppActivity updateActivity;

    Activity activity;

    public Object getItem(int position) {
        return getAppAt(position);
    }

    /**
     * The update activity is used for inflation and as the holder's context, and the list is kept
     * by reference.
     */
    public UpdateAppAdapter(UpdateAppActivity context,
                            List<AppInfo> appItems, Activity activity) {
        this.appItems = appItems;
        updateActivity = context;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return appItems.size();
    }

    public AppInfo getAppAt(int position) {
        return appItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppInfo appInfo = getAppAt(position);

        UpdateItemHolder itemHolder = null;

        // There is no try block here, so an inflate or bind error goes up to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(updateActivity).inflate(
                    R.layout.update_app_item_list, null);// 填充Item布局

            itemHolder = new UpdateItemHolder(updateActivity, convertView, this);// 创建一个HolderView持有者
            convertView.setTag(itemHolder);// 利用setTag方法将Holder与convertView打包在一起
        } else
            itemHolder = (UpdateItemHolder) convertView.getTag();// convertView不为null时

        // A recycled view's tag is always an UpdateItemHolder, because in this adapter only this
        // method sets it.
        itemHolder.bind(appInfo, activity);

        return convertView;
    }

    private void removeItemAt(int position) {

        appItems.remove(position);
    }

}
