/*
 * Drives one list row's download UI from download callbacks. bindView stores the row's views and
 * sets the first panel and button state. That state comes from the stored DownloadInfo or, with
 * none, from whether the package is installed and has a newer version. bindView then registers
 * itself with DownloadManager and the button. The overridden callbacks later switch between the
 * downloading and installed panels, update progress, size and speed text, and on success start
 * installing the APK.
 */
package com.norrifen.download.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.download.DownloadHelper;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class DownloadStateHolder extends DownloadViewHolder {

    private DownButton button;
    private ProgressBar progressBar;
    private TextView sizeText, speedText;
    private Activity activity;
    private View downloadingView, installedView;
    private AppInfo appInfo;

    /**
     * Speed baseline: bytes and time at the previous progress sample, where a time of 0 means no
     * sample yet; onStart2 and onFinished2 reset both.
     */
    private long lastBytes = 0;
    private long lastTime = 0;

    /**
     * Must run before any callback fires, since each callback dereferences fields set here.
     */
    public void bindView(final Activity activity, final AppInfo appInfo, final DownButton button, final ProgressBar progressBar,
                         final TextView sizeText, final TextView speedText, View installedView, View downloadingView) {
        this.activity = activity;
        this.appInfo = appInfo;
        this.button = button;
        this.progressBar = progressBar;
        this.sizeText = sizeText;
        this.speedText = speedText;
        this.downloadingView = downloadingView;
        this.installedView = installedView;
        DownloadInfo downloadInfo = DownloadManager.findByAppId(this.appInfo);

        if (!ValidationUtils.isEmptyValue(downloadInfo)) {
            // A finished or installed record shows the installed panel. Its button shows FINISHED
            // when the package is not installed, UPDATA when a newer version exists, and INSTALLED
            // otherwise.
            if (downloadInfo.getStatevalue() == DownloadStatus.FINISHED.value()
                    || downloadInfo.getStatevalue() == DownloadStatus.INSTALLED.value()) {
                downloadingView.setVisibility(View.GONE);
                installedView.setVisibility(View.VISIBLE);
                if (PackageUtil.isAppInstalled(downloadInfo.getPackagename(), x.app())) {
                    if (ValidationUtils.hasNewerVersion(this.appInfo, x.app())) {
                        button.setUpdateState(DownloadStatus.UPDATA.value());
                    } else {
                        button.setUpdateState(DownloadStatus.INSTALLED.value());
                    }
                } else {
                    button.setUpdateState(DownloadStatus.FINISHED.value());
                }
            } else {
                // An in-progress record restores its progress; STOPPED and WAITING also put their
                // status text in the speed field and clear the size.
                progressBar.setProgress(downloadInfo.getProgress());
                button.setUpdateState(downloadInfo.getStatevalue());
                if (downloadInfo.getStatevalue() == DownloadStatus.STOPPED.value()) {
                    this.speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_stop));
                    this.sizeText.setText("");
                } else if (downloadInfo.getStatevalue() == DownloadStatus.WAITING.value()) {
                    this.speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
                    this.sizeText.setText("");
                }
                downloadingView.setVisibility(View.VISIBLE);
                installedView.setVisibility(View.GONE);
            }
        } else {
            downloadingView.setVisibility(View.GONE);
            installedView.setVisibility(View.VISIBLE);
            // Both outcomes of the getPojie check choose the state the same way: UPDATA or
            // INSTALLED for an installed package, INIT otherwise.
            if ("1".equals(this.appInfo.getPojie())) {
                if (PackageUtil.isAppInstalled(this.appInfo.getPackName(), x.app())) {
                    if (ValidationUtils.hasNewerVersion(this.appInfo, x.app())) {
                        button.setUpdateState(DownloadStatus.UPDATA.value());
                    } else {
                        button.setUpdateState(DownloadStatus.INSTALLED.value());
                    }
                } else {
                    button.setUpdateState(DownloadStatus.INIT.value());
                }
            } else {
                if (PackageUtil.isAppInstalled(this.appInfo.getPackName(), x.app())) {
                    if (ValidationUtils.hasNewerVersion(this.appInfo, x.app())) {
                        button.setUpdateState(DownloadStatus.UPDATA.value());
                    } else {
                        button.setUpdateState(DownloadStatus.INSTALLED.value());
                    }
                } else {
                    button.setUpdateState(DownloadStatus.INIT.value());
                }

            }

        }
        // Runs base setup first, then registers with DownloadManager for this app's download, then
        // links the button so its clicks reach this holder.
        super.initFromAppInfo(this.appInfo);
        DownloadManager.startDownloadByApp(appInfo, this);
        button.setHolder(this);

    }

    @Override
    public void onStart2() {
        speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
        sizeText.setText("");
        button.setUpdateState(DownloadStatus.WAITING.value());
        downloadingView.setVisibility(View.VISIBLE);
        installedView.setVisibility(View.GONE);
        lastBytes = 0;
        lastTime = 0;
    }

    @Override
    public void onFinished2() {
        // Shows the same waiting state as onStart2; DownButton also calls this after cancelling a
        // running or queued task.
        speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
        sizeText.setText("");
        button.setUpdateState(DownloadStatus.WAITING.value());
        downloadingView.setVisibility(View.VISIBLE);
        installedView.setVisibility(View.GONE);
        lastBytes = 0;
        lastTime = 0;
    }

    @Override
    public void onProgress(long total, long current) {
        button.setUpdateState(DownloadStatus.STARTED.value());
        // Integer percent: 25 of 200 bytes gives 2500/200 = 12; multiplying first keeps the
        // fraction from truncating to 0.
        progressBar.setProgress((int) ((100 * current) / total));
        sizeText.setText(FileSizeUtils.formatSize(current) + "/" + FileSizeUtils.formatSize(total));

        // The first sample only records a baseline. Later samples give bytes per second: 500,000
        // more bytes after 500 ms is 500,000*1000/500 = 1,000,000. A sample in the same
        // millisecond is skipped, which avoids dividing by zero and keeps the old baseline.
        if (lastTime != 0) {
            long newTime = System.currentTimeMillis();
            if (newTime > lastTime) {
                long speed = ((current - lastBytes) * 1000 / (newTime - lastTime));
                speedText.setText(FileSizeUtils.formatSize(speed) + "/秒");
                lastBytes = current;
                lastTime = newTime;
            }
        } else {
            lastTime = System.currentTimeMillis();
            lastBytes = current;
        }
    }

    @Override
    public void onSuccess2(File result) {
        // For apps flagged by getIsTencentApp, the inherited downloadInfo's URL is set to entry 1
        // of its URL array before the finish and install-start reports.
        if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
            downloadInfo.setUrl(DownloadHelper.getUrlAt(downloadInfo.getUrlarray(),1));
            StatReporter.reportDownloadFinish(downloadInfo, downloadInfo.getCostTime());
            StatReporter.reportInstallStart(appInfo);
        }
        // The install starts before the button switches to FINISHED and the installed panel shows.
        PackageUtil.installApk(activity, downloadInfo, false);
        button.setUpdateState(DownloadStatus.FINISHED.value());
        installedView.setVisibility(View.VISIBLE);
        downloadingView.setVisibility(View.GONE);
        DownloadReportUtils.reportDownloadSuccess(downloadInfo);
    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        // Only the button changes; the progress bar and visible panel stay as they were.
        button.setUpdateState(DownloadStatus.ERROR.value());
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_stop));
        sizeText.setText("");
        button.setUpdateState(DownloadStatus.STOPPED.value());
    }
}
