package com.norrifen.download.firstdownprogress;

import android.app.Activity;
import android.widget.ProgressBar;

import com.norrifen.download.contentProgres.DownProgressHolder;
import com.norrifen.modifysbapp.model.AppInfo;

/**
 * 首发游戏列表里下载条的 holder：与 DownProgressHolder 相同，绑定的是 FirstGameDownLoad。
 */
public class DownloadProgressHolder extends DownProgressHolder {

    public void bindView(Activity activity, AppInfo appInfo, FirstGameDownLoad view, ProgressBar progressBar) {
        bindProgress(activity, appInfo, view, progressBar);
    }

    public void bind(Activity activity, AppInfo appInfo, FirstGameDownLoad view, ProgressBar progressBar) {
        bindView(activity, appInfo, view, progressBar);
    }

    public void bindDownloadState(Activity activity, AppInfo appInfo, FirstGameDownLoad view, ProgressBar progressBar) {
        bindView(activity, appInfo, view, progressBar);
    }
}
