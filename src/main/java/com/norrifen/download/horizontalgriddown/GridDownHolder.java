/*
 * Keeps a grid download button in step with one app's download. bind picks the first label from
 * the stored download record or from install and update checks, then registers this holder for
 * download events, and each event callback sets a label state on the button. On success it also
 * sends placement statistics, reports the finished download and starts the APK install. bind must
 * run before bindClick or any callback, because they all use the button, app and activity it
 * stores.
 */
package com.norrifen.download.horizontalgriddown;

import android.app.Activity;
import android.util.Log;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class GridDownHolder extends DownloadViewHolder {
    private DownButtonHDownGrid button;
    private AppInfo appInfo;
    private Activity activity;

    /**
     * A stored record wins over the install checks, but if its package is now installed the record
     * itself is rewritten to INSTALLED before the label is set. Without a record, an installed app
     * with an update shows UPDATA and one without shows INSTALLED. Any app not installed, even
     * with an update, shows INIT. An exception in these checks is printed and leaves the label
     * unset, but registration below still runs.
     */
    public void bind(Activity activity, AppInfo appInfo, DownButtonHDownGrid button) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.button = button;
        DownloadInfo info = DownloadManager.findByAppId(appInfo);
            if (!ValidationUtils.isEmptyValue(info)) {
                if (PackageUtil.isInstalled(info.getPackagename(), x.app())) {
                    info.setStatevalue(DownloadStatus.INSTALLED.value());
                }
                button.setUpdateState(info.getStatevalue());
            } else {
                try {
                    if (ValidationUtils.isUpdateAvailable(appInfo, x.app())){
                        if (PackageUtil.isInstalled(appInfo.getPackName(), x.app())) {
                            button.setUpdateState(DownloadStatus.UPDATA.value());
                        } else {
                            button.setUpdateState(DownloadStatus.INIT.value());
                        }
                    } else if (PackageUtil.isInstalled(appInfo.getPackName(), x.app())) {
                        button.setUpdateState(DownloadStatus.INSTALLED.value());
                    } else {
                        button.setUpdateState(DownloadStatus.INIT.value());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            super.initFromAppInfo(appInfo);
            DownloadManager.startDownloadByApp(appInfo, this);
            button.setHolder(this);
    }

    /**
     * Wires click handling with the app, this holder and the activity stored by bind, so it has to
     * be called after bind.
     */
    public void bindClick() {
        button.setOnClick(appInfo, this, activity);
    }

    @Override
    public void onStart2() {
        button.setUpdateState(DownloadStatus.WAITING.value());
    }

    /**
     * Finishing sets the waiting label, the same as onStart2; the finished label is set only in
     * onSuccess2.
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
        button.setUpdateState(DownloadStatus.FINISHED.value());
        // Statistics are sent only when platform, position and page are all non-empty. Pages
        // common, h5 and down offset the position by 100, 200 and 300, so a numeric position 5 on
        // page h5 is sent as 205; other pages send it unchanged. A non-empty Tencent flag rewrites
        // the app's platform to 3 before the report.
        try {
            if(ValidationUtils.isNotEmptyValue(appInfo.getUs_platFom())
                    && ValidationUtils.isNotEmptyValue(appInfo.getUs_position())
                    && ValidationUtils.isNotEmptyValue(appInfo.getUs_page())){
                Log.e("====finish==>","---");
                String position = appInfo.getUs_position() + "";
                if("common".equals(appInfo.getUs_page())){
                    position = (appInfo.getUs_position() + 100) + "";
                }else  if("h5".equals(appInfo.getUs_page())){
                    position = (appInfo.getUs_position() + 200) + "";
                }else if("down".equals(appInfo.getUs_page())){
                    position = (appInfo.getUs_position() + 300) + "";
                }
                if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
                    appInfo.setUs_platFom("3");
                }
                StatisticsReporter.report(position,appInfo.getUs_platFom(),appInfo.getPackName(),appInfo.getTitle(),"1");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // 下载成功后的回报操作
        DownloadReportUtils.reportDownloadSuccess(downloadInfo);
        // Any exception in the statistics block is caught above, so the success report and the
        // install still run.
        PackageUtil.installApk(activity, downloadInfo, true);

    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        button.setUpdateState(DownloadStatus.STOPPED.value());
    }

}
