/*
 * Lists download tasks, with unfinished tasks first and finished or installed ones after them, and
 * draws each row through AppDownloadHolder. setDownloads sorts the list, builds a section title
 * and start offset for each non-empty section, and stores the result in the superclass items.
 * getView passes those titles and offsets to the holder's bind, together with the AppInfo list and
 * tab views given to setTabData. Sorting queries the activity's package manager, so the activity
 * must be set before setDownloads runs, as both constructors ensure.
 */
package com.norrifen.modifysbapp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.AppDownManagerActivity;
import com.norrifen.modifysbapp.adapter.holder.AppDownloadHolder;
import com.norrifen.modifysbapp.appuninstalls.ItemListAdapter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.PackageUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadManagerAdapter extends ItemListAdapter<DownloadInfo> {

    private LayoutInflater inflater;
    private String[] tabTitles;
    private TextView[] tabViews;
    private AppDownManagerActivity activity;
    /**
     * Index in the combined list where each section starts, parallel to tabTitles.
     */
    private List<Integer> tabOffsets;
    /**
     * Kept apart from the DownloadInfo rows in super.items; it is null until setTabData sets it,
     * and is only passed through to the holder.
     */
    private List<AppInfo> items;


    public DownloadManagerAdapter(AppDownManagerActivity activity, List<DownloadInfo> items) {
        this.activity = activity;
        tabOffsets = new ArrayList<Integer>();
        // tabOffsets and activity must exist before this call, which fills the first and queries
        // the second.
        setDownloads(items);
        inflater = LayoutInflater.from(activity);
    }
    String sourceTag;
    public DownloadManagerAdapter(AppDownManagerActivity activity, List<DownloadInfo> items,String sourceTag) {
        this.activity = activity;
        tabOffsets = new ArrayList<Integer>();
        setDownloads(items);
        inflater = LayoutInflater.from(activity);
        this.sourceTag = sourceTag;
    }

    public void setTabData(List<AppInfo> items, TextView[] tabs){
        this.items = items;
        this.tabViews = tabs;
        notifyDataSetChanged();
    }

    public void setDownloads(List<DownloadInfo> downloads) {

        List<DownloadInfo> taskList = null;
        List<DownloadInfo> finishList = null;
        // A null list throws here, because its size is read before any check.
        for (int i = 0, size = downloads.size(); i < size; i++) {

            DownloadInfo task = downloads.get(i);

            // The stored state is checked against the device. A FINISHED task whose package is
            // installed becomes INSTALLED and is appended; an INSTALLED task whose package is gone
            // becomes FINISHED. Entries left uninstalled are inserted at the front, so they come
            // before installed ones, in reverse of their input order.
            if (task.getStatevalue() == DownloadStatus.FINISHED.value() || task.getStatevalue() == DownloadStatus.INSTALLED.value()) {

                if (finishList == null) {
                    finishList = new LinkedList<DownloadInfo>();

                }
                if (task.getStatevalue() == DownloadStatus.FINISHED.value()) {

                    if (PackageUtil.isInstalled(activity.getPackageManager(), task.getPackagename())) {
                        task.setStatevalue(DownloadStatus.INSTALLED.value());
                        finishList.add(task);
                    } else {
                        finishList.add(0, task);
                    }
                } else {

                    if (PackageUtil.isInstalled(activity.getPackageManager(), task.getPackagename())) {
                        finishList.add(task);
                    } else {
                        task.setStatevalue(DownloadStatus.FINISHED.value());
                        finishList.add(0, task);
                    }
                }

            } else {

                if (taskList == null) {
                    taskList = new LinkedList<DownloadInfo>();
                }
                taskList.add(task);
            }

        }

        // With 3 active and 2 finished tasks, the combined list holds the 3 active tasks first,
        // both titles are set, and the offsets are [0, 3], so history starts at row 3.
        if (taskList != null && finishList != null) {
            downloads = new LinkedList<DownloadInfo>();
            downloads.addAll(taskList);
            downloads.addAll(finishList);
            tabTitles = new String[]{"下载任务", "下载历史"};

            tabOffsets.clear();
            tabOffsets.add(0);
            tabOffsets.add(taskList.size());
        } else if (taskList != null) {
            downloads = taskList;
            tabTitles = new String[]{"下载任务"};

            tabOffsets.clear();
            tabOffsets.add(0);
        } else if (finishList != null) {
            downloads = finishList;
            tabTitles = new String[]{"下载历史"};

            tabOffsets.clear();
            tabOffsets.add(0);
        } else {
            // With no downloads, the list becomes null, while tabTitles and tabOffsets keep what
            // the previous call set.
            downloads = null;
        }

        // The superclass list is replaced with the sorted one, not copied into.
        super.items = downloads;
        notifyDataSetChanged();
    }

    /**
     * A null entry is dropped from the list and the list refreshed. Bind errors are caught and
     * printed, so one bad row does not stop the rest from drawing.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DownloadInfo item = getItem(position);
        AppDownloadHolder holder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.download_more_item_list, null);
            holder = new AppDownloadHolder(activity, view,this);
            view.setTag(holder);
        } else {
            holder = (AppDownloadHolder) FileSizeUtils.cast(view.getTag());
        }

        try {
            if(item == null){
                super.items.remove(position);
                notifyDataSetChanged();
            }else {
                holder.bind(item, position, tabTitles, tabOffsets, items,tabViews,this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        if (view != null) {
            // The item is also stored under vqs_view_tag; this is null for an entry that was
            // dropped.
            view.setTag(R.string.vqs_view_tag, item);
        }

        return view;
    }

}
