/*
 * Lists game archive entries as AppInfo items and draws each one through ArchiveDownloadHolder,
 * passing the activity and a header TextView to bind. The items live in the superclass list. The
 * constructor fills that list through addItems, clearItems empties it, and both refresh the list
 * view.
 */
package com.norrifen.modifysbapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.holder.ArchiveDownloadHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class GameArchiveAdapter extends ItemListAdapter<AppInfo> {

    private Context context;
    Activity activity;
    TextView headerView;

    /**
     * A null list leaves the adapter empty. A non-null list is copied into the superclass
     * items.
     */
    public GameArchiveAdapter(Context context, List<AppInfo> list, ListView listView, Activity activity,TextView headerView) {
        this.context = context;
        this.activity = activity;
        this.headerView = headerView;
        try {

            if (list != null) {
                addItems(list);
            } else {
                // Only the local parameter is reassigned, so the adapter's items are left as they
                // were.
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * A null entry is removed from items and the list refreshed. Holder errors are caught and
     * printed, so the row is still returned.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        AppInfo appInfo = items.get(position);
        if(appInfo == null){
            items.remove(position);
            notifyDataSetChanged();
            // A bare View takes the dropped entry's place until the refresh redraws the list.
            view = new View(context);
        }
        else {
            try{
            ArchiveDownloadHolder holder;
            // A view with no tag, such as the bare placeholder above, is inflated afresh instead
            // of being cast to a holder.
            if (view == null || view.getTag() == null) {
                view = LayoutInflater.from(context).inflate(R.layout.game_archive_item, null,false);
                holder = new ArchiveDownloadHolder(context,view);
                view.setTag(holder);
            }else {
                holder = (ArchiveDownloadHolder) FileSizeUtils.cast(view.getTag());
            }

            if (null != holder) {
                holder.bind(appInfo,activity,headerView);
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (view != null) {
            // For a dropped entry this stores null under the key.
            view.setTag(R.string.vqs_view_tag, appInfo);
        }
        return view;
    }

    //数据为空
    public void clearItems(){

        items.clear();
        notifyDataSetChanged();
    }

}
