/*
 * Binds one app to a DownButtonH and turns download callbacks into button labels. bind picks the
 * starting label from the stored DownloadInfo, or failing that from install and update checks. It
 * then initialises from the AppInfo, registers with DownloadManager and attaches itself to the
 * button. The callbacks depend on bind having run first, because they use buttonH, appInfo and
 * activity.
 */
package com.norrifen.download.horizontalgrid;

import android.app.Activity;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadHelper;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class DownloadHolder extends DownloadViewHolder{

    private DownButtonH buttonH;
    private Activity activity;
    private AppInfo appInfo;

    public void bind(Activity activity,AppInfo appInfo, DownButtonH button){
        this.activity  = activity;
        this.appInfo = appInfo;
        this.buttonH = button;
        // When a record exists and its package is installed, the record's status is set to
        // INSTALLED before it is shown.
        DownloadInfo info = DownloadManager.findByAppId(this.appInfo);
        if(!ValidationUtils.isEmptyValue(info)) {
            if (PackageUtil.isPackageInstalled(info.getPackagename(),x.app())) {
                info.setStatevalue(DownloadStatus.INSTALLED.value());
            }

            button.setUpdateState(info.getStatevalue());

        }else{
            // Without a record, an available update for an installed package shows UPDATA; an
            // installed package with no update shows INSTALLED, and an absent one shows INIT.
            if(ValidationUtils.isUpdateAvailable(appInfo,x.app())){
                if(PackageUtil.isPackageInstalled(appInfo.getPackName(),x.app())){
                    button.setUpdateState(DownloadStatus.UPDATA.value());
                }else{
                    button.setUpdateState(DownloadStatus.INSTALLED.value());
                }
            }else{
                if(PackageUtil.isPackageInstalled(appInfo.getPackName(),x.app())){
                    button.setUpdateState(DownloadStatus.INSTALLED.value());
                }else {
                    button.setUpdateState(DownloadStatus.INIT.value());
                }
            }
        }
        initFromAppInfo(appInfo);
        DownloadManager.startDownloadByApp(appInfo,this);
        // Attached last, so the button's tap handler reaches this holder only after the label and
        // registration are in place.
        button.setHolder(this);
    }



    @Override
    public void onStart2() {
        buttonH.setUpdateState(DownloadStatus.WAITING.value());
    }





    @Override
    public void onFinished2() {
        buttonH.setUpdateState(DownloadStatus.WAITING.value());
    }

    @Override
    public void onProgress(long total, long current) {
        buttonH.setUpdateState(DownloadStatus.STARTED.value());
    }

    @Override
    public void onSuccess2(File result) {
        if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
            // For apps with the getIsTencentApp flag, the URL switches to entry 1 of the URL array
            // before the finish and install-start reports are sent.
            downloadInfo.setUrl(DownloadHelper.getUrlAt(downloadInfo.getUrlarray(), 1));
            StatReporter.reportDownloadFinish(downloadInfo, downloadInfo.getCostTime());
            StatReporter.reportInstallStart(appInfo);

        }
        // Installation starts from the bound activity; after that the label changes to the install
        // text and the success is reported.
        PackageUtil.installApk(activity,downloadInfo,true);
        buttonH.setUpdateState(DownloadStatus.FINISHED.value());
        DownloadReportUtils.reportDownloadSuccess(downloadInfo);
    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        buttonH.setUpdateState(DownloadStatus.ERROR.value());
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        buttonH.setUpdateState(DownloadStatus.STOPPED.value());
    }
}
