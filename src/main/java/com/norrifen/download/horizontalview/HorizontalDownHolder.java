/*
 * Keeps a DownButtonHA in step with one app's download. bind picks the first label, registers this
 * holder for download events and hands it to the button, whose clicks then call back into it. Each
 * callback maps to a label state; success starts the APK install, shows the finished label and
 * reports the download. bind must run before any callback, since they all use the button it
 * stores.
 */
package com.norrifen.download.horizontalview;

import android.app.Activity;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class HorizontalDownHolder extends DownloadViewHolder {
    private DownButtonHA button;
    private AppInfo appInfo;
    private Activity activity;

    /**
     * A stored record, found by app, wins, and a now-installed package rewrites it to INSTALLED.
     * Without one, an installed app shows UPDATA with an update and INSTALLED without one, and any
     * app not installed shows INIT. No exception is caught here, so one from the checks stops bind
     * before the holder is registered.
     */
    public void bind(Activity activity,AppInfo appInfo, DownButtonHA button) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.button = button;
        DownloadInfo info = DownloadManager.findByAppId(this.appInfo);
        if (!ValidationUtils.isEmptyValue(info)) {
            if (PackageUtil.isInstalled(info.getPackagename(), x.app())) {
                info.setStatevalue(DownloadStatus.INSTALLED.value());
            }
            button.setUpdateState(info.getStatevalue());
        } else {
            if (ValidationUtils.isUpdateAvailable(this.appInfo, x.app())){
                if (PackageUtil.isInstalled(this.appInfo.getPackName(), x.app())) {
                    button.setUpdateState(DownloadStatus.UPDATA.value());
                } else {
                    button.setUpdateState(DownloadStatus.INIT.value());
                }
            } else if (PackageUtil.isInstalled(this.appInfo.getPackName(), x.app())) {
                button.setUpdateState(DownloadStatus.INSTALLED.value());
            } else {
                button.setUpdateState(DownloadStatus.INIT.value());
            }
        }
        super.initFromAppInfo(this.appInfo);
        DownloadManager.startDownloadByApp(appInfo, this);
        // Handing this holder to the button lets its clicks call onFinished2, onCancelled2 and
        // onSuccess2 here.
        button.setHolder(this);
    }

    @Override
    public void onStart2() {
        button.setUpdateState(DownloadStatus.WAITING.value());
    }

    /**
     * Finishing shows the waiting label, like onStart2; only onSuccess2 shows the finished one.
     */
    @Override
    public void onFinished2() {
        button.setUpdateState(DownloadStatus.WAITING.value());
    }

    @Override
    public void onProgress(long total, long current) {
        button.setUpdateState(DownloadStatus.STARTED.value());
    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        button.setUpdateState(DownloadStatus.ERROR.value());
    }

    @Override
    public void onSuccess2(File result) {
        PackageUtil.installApk(activity, downloadInfo, true);
        button.setUpdateState(DownloadStatus.FINISHED.value());
        // 下载成功后的回报操作
        DownloadReportUtils.reportDownloadSuccess(downloadInfo);
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        button.setUpdateState(DownloadStatus.STOPPED.value());
    }

}
