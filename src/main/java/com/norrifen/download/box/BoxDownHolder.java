/*
 * Connects a download's lifecycle callbacks from DownloadViewHolder to a BoxDownButton's label.
 * bind and bindWithFragment set the first label from the stored record, or from installed and
 * update checks when there is none. They then call initFromAppInfo, register with
 * DownloadManager.startDownloadByApp and give themselves to the button through setHolder. Each
 * callback maps to one status. Start and finish map to waiting, progress to started, and success
 * to finished after installing. Error maps to error and cancel to stopped. The callbacks use
 * downButton without a null check, so a bind method must run first.
 */
package com.norrifen.download.box;

import android.app.Activity;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadHelper;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.fragment.main.BoxFragment;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.DownloadReportUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class BoxDownHolder extends DownloadViewHolder  {
    private AppInfo appInfo;
    private BoxDownButton downButton;
    /**
     * Used by onSuccess2 as the context for PackageUtil.installApk.
     */
    private Activity activity;
    private BoxFragment fragment;

    /**
     * Does the same as bind and also stores the fragment.
     */
    public void bindWithFragment(Activity activity,AppInfo appInfo, BoxDownButton downButton, BoxFragment fragment) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.downButton = downButton;
        this.fragment = fragment;
        DownloadInfo downloadInfo = DownloadManager.findByAppId(this.appInfo);
        if (!ValidationUtils.isEmptyValue(downloadInfo)) {
            // An installed package rewrites the stored record's status to INSTALLED, changing the
            // record object itself and not just the label.
            if (PackageUtil.isInstalled(downloadInfo.getPackagename(), x.app())) {
                downloadInfo.setStatevalue(DownloadStatus.INSTALLED.value());
            }
            downButton.setUpdateState(downloadInfo.getStatevalue());
        } else {
            // Without a record: an update available and the app installed gives UPDATA, which
            // reads as update. An update available but the app not installed shows open.
            // Otherwise an installed app shows open and a missing one shows download.
            if (ValidationUtils.isUpdateAvailable(this.appInfo, x.app())) {
                if (PackageUtil.isInstalled(this.appInfo.getPackName(), x.app())) {
                    downButton.setUpdateState(DownloadStatus.UPDATA.value());
                } else {
                    downButton.setUpdateState(DownloadStatus.INSTALLED.value());
                }
            } else {
                if (PackageUtil.isInstalled(this.appInfo.getPackName(), x.app())) {
                    downButton.setUpdateState(DownloadStatus.INSTALLED.value());
                } else {
                    downButton.setUpdateState(DownloadStatus.INIT.value());
                }
            }
        }
        // Registration comes after the label is set, and setHolder comes last. Until it runs, the
        // button's click callbacks still reach its previous holder or none.
        super.initFromAppInfo(this.appInfo);
        DownloadManager.startDownloadByApp(appInfo, this);
        downButton.setHolder(this);

    }
    /**
     * Does the same as bindWithFragment but leaves the fragment field as it was.
     */
    public void bind(Activity activity,AppInfo appInfo, BoxDownButton downButton) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.downButton = downButton;
        DownloadInfo downloadInfo = DownloadManager.findByAppId(this.appInfo);
        if (!ValidationUtils.isEmptyValue(downloadInfo)) {
            if (PackageUtil.isInstalled(downloadInfo.getPackagename(), x.app())) {
                downloadInfo.setStatevalue(DownloadStatus.INSTALLED.value());
            }
            downButton.setUpdateState(downloadInfo.getStatevalue());
        } else {
            if (ValidationUtils.isUpdateAvailable(this.appInfo, x.app())) {
                if (PackageUtil.isInstalled(this.appInfo.getPackName(), x.app())) {
                    downButton.setUpdateState(DownloadStatus.UPDATA.value());
                } else {
                    downButton.setUpdateState(DownloadStatus.INSTALLED.value());
                }
            } else {
                if (PackageUtil.isInstalled(this.appInfo.getPackName(), x.app())) {
                    downButton.setUpdateState(DownloadStatus.INSTALLED.value());
                } else {
                    downButton.setUpdateState(DownloadStatus.INIT.value());
                }
            }
        }
        super.initFromAppInfo(this.appInfo);
        DownloadManager.startDownloadByApp(appInfo, this);
        downButton.setHolder(this);

    }


    @Override
    public void onStart2() {
        // Start shows the waiting text; the label moves to started only when progress arrives.
        downButton.setUpdateState(DownloadStatus.WAITING.value());
    }


    /**
     * 此回调同样显示为等待状态
     *
     * @Name onFinished2
     */

    @Override
    public void onFinished2() {
        // BoxDownButton also calls this directly right after cancelling a task, so a cancel leaves
        // the label on the waiting text.
        downButton.setUpdateState(DownloadStatus.WAITING.value());
    }


    @Override
    public void onProgress(long totlesize, long downsize) {
        // Each progress call sets the started text whatever the sizes are, so the label shows no
        // percentage.
        downButton.setUpdateState(DownloadStatus.STARTED.value());
    }


    @Override
    public void onSuccess2(File result) {
        // downloadInfo comes from DownloadViewHolder. For apps with isTencentApp set, its url is
        // replaced with the entry at index 1 of the url array before the finish is reported.
        if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
            downloadInfo.setUrl(DownloadHelper.getUrlAt(downloadInfo.getUrlarray(), 1));
            StatReporter.reportDownloadFinish(downloadInfo, downloadInfo.getCostTime());
            StatReporter.reportInstallStart(appInfo);
        }

        // Installation is started before the label changes to finished and before the success
        // report.
        PackageUtil.installApk(activity, downloadInfo, true);
        downButton.setUpdateState(DownloadStatus.FINISHED.value());
        DownloadReportUtils.reportDownloadSuccess(downloadInfo);
    }



    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        // The exception and the callback flag are ignored; any error shows the retry text.
        downButton.setUpdateState(DownloadStatus.ERROR.value());
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        // cex may be null, because BoxDownButton passes null after resuming a stopped download.
        downButton.setUpdateState(DownloadStatus.STOPPED.value());
    }

}
