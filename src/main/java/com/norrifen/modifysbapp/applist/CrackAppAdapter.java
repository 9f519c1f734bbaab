/*
 * List adapter that shows AppInfo records as crack_app_item rows, each filled by a reusable
 * CrackItemHolder kept in the row view's tag. When a ListView is supplied, clicking a row passes
 * that row's AppInfo to AppNavigator.handleAppClick. A Handler on the constructing thread redraws
 * the list and hides the error layout when it receives message 0.
 */
package com.norrifen.modifysbapp.applist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.List;

public class CrackAppAdapter extends ItemListAdapter {
    /**
     * The caller's list is held by reference, so the rows follow later changes to it once
     * notifyDataSetChanged runs.
     */
    private List<AppInfo> appItems;
    private Context context;
    private ListView listView;
    private LoadDataErrorLayout errorLayout;

    Activity activity;

    /**
     * Returns the AppInfo itself, which the click listener relies on when it casts
     * getItemAtPosition.
     */
    public Object getItem(int position) {
        return getAppAt(position);
    }

    public CrackAppAdapter(Context context, ListView listView, LoadDataErrorLayout errorLayout,
                                 List<AppInfo> appItems,Activity activity) {
        this.appItems = appItems;
        this.context = context;

        this.activity=activity;

        this.errorLayout = errorLayout;
        // Without a ListView no click handling is installed, but the adapter still draws rows.
        if (listView != null) {
            this.listView = listView;

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Errors thrown while handling the click are printed and do not reach the
                        // ListView.
                        AppNavigator.handleAppClick((AppInfo) parent.getItemAtPosition(position), context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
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
        // 获取该位置的应用
        AppInfo appInfo = getAppAt(position);
        CrackItemHolder itemHolder = null;
        // 判断convertView是否为null
        try {

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.crack_app_item, null, false);// 填充Item布局
                itemHolder = new CrackItemHolder(context, convertView);// 创建一个HolderView持有者
                convertView.setTag(itemHolder);// 利用setTag方法将Holder与convertView打包在一起

            } else
                itemHolder = (CrackItemHolder) convertView.getTag();// convertView不为null时从tag取出holder

            if (itemHolder != null)
                itemHolder.bind(appInfo, position, activity);// 向Holder更新数据
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A keyed tag stores the AppInfo next to the default tag that holds the holder, so neither
        // overwrites the other. convertView is null here only if inflation threw.
        if(convertView!=null)
            convertView.setTag(R.string.vqs_view_tag, appInfo);

        return convertView;
    }

    /**
     * Bound to the looper of the thread that builds the adapter. Message 0 redraws the rows and
     * hides the error layout; other codes are ignored.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                notifyDataSetChanged();
                if (errorLayout != null)
                    errorLayout.hide();
            }
        }
    };



}
