/*
 * Binds one app row to its download record and keeps the row's button and progress area in step
 * with download callbacks. bind reads DownloadManager's record to choose between the button view
 * and the progress view. It then registers this holder with DownloadManager and with the button,
 * so later events from the DownloadViewHolder base class and button taps both reach it. The
 * callbacks only touch views captured in bind, so bind must run before any of them fires.
 */
package com.norrifen.download.pojie;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class PojieDownloadViewHolder extends DownloadViewHolder {

    private AppInfo appInfo;

    private PojieDownButton downButton;
    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView stateText;
    private View progressLayout;
    private View buttonLayout;
    private Activity activity;

    /**
     * Time of the previous progress sample. A value of 0 means there is none yet, so the next
     * onProgress only records a baseline. It is reset in bind and onStart2.
     */
    private long lastTime = 0;
    /**
     * Bytes downloaded at that sample, paired with lastTime.
     */
    private long lastDownloaded = 0;

    /**
     * Supports row reuse: every view reference, the activity and lastTime are replaced on each
     * call.
     */
    public void bind(Activity activity, AppInfo appInfo, PojieDownButton downButton,
                     ProgressBar progressBar, TextView sizeText, TextView stateText, View buttonLayout, View progressLayout) {
        this.activity = activity;
        this.lastTime = 0;
        this.appInfo = appInfo;
        this.downButton = downButton;
        this.progressBar = progressBar;
        this.sizeText = sizeText;
        this.stateText = stateText;
        this.progressLayout = progressLayout;
        this.buttonLayout = buttonLayout;

        DownloadInfo downloadInfo = DownloadManager.findByAppId(appInfo);
        if (!ValidationUtils.isEmptyValue(downloadInfo)) {
            if (downloadInfo.getStatevalue() == DownloadStatus.FINISHED.value()
                    || downloadInfo.getStatevalue() == DownloadStatus.INSTALLED.value()) {

                // A FINISHED record becomes INSTALLED when the package is found on the device, so
                // the button offers open instead of install.
                if (PackageUtil.isInstalled(downloadInfo.getPackagename(), x.app())) {
                    downloadInfo.setStatevalue(DownloadStatus.INSTALLED.value());
                }

                progressLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);

                downButton.setUpdateState(downloadInfo.getStatevalue());
            } else {
                progressBar.setProgress(downloadInfo.getProgress());
                downButton.setUpdateState(downloadInfo.getStatevalue());

                // Only STOPPED and WAITING get fixed texts here. A STARTED row keeps its old texts
                // until the next onProgress.
                if (downloadInfo.getStatevalue() == DownloadStatus.STOPPED.value()) {
                    this.stateText.setText(x.app().getResources().getString(R.string.vqs_download_test_stop));
                    this.sizeText.setText("");
                } else if (downloadInfo.getStatevalue() == DownloadStatus.WAITING.value()) {
                    this.stateText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
                    this.sizeText.setText("");
                }

                progressLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);

            // Without a record, the label is reset to INIT only when pojie is "1". Otherwise the
            // button keeps whatever state it last showed.
            if ("1".equals(appInfo.getPojie())) {
                downButton.setUpdateState(DownloadStatus.INIT.value());
            }
        }

        initFromAppInfo(appInfo);

        // Registers this holder for the app's download callbacks. setHolder follows, so button
        // taps reach this same holder.
        DownloadManager.startDownloadByApp(appInfo, this);

        downButton.setHolder(this);
    }

    @Override
    public void onStart2() {
        // Clears the speed baseline, so the first progress callback of a new run does not measure
        // across the pause.
        lastTime = 0;
        this.stateText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
        this.sizeText.setText("");

        downButton.setUpdateState(DownloadStatus.WAITING.value());

        progressLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFinished2() {
        this.stateText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
        this.sizeText.setText("");

        downButton.setUpdateState(DownloadStatus.WAITING.value());

        progressLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(long total, long current) {
        downButton.setUpdateState(DownloadStatus.STARTED.value());

        // Percent from bytes: total 200 and current 50 give 25. The multiplication happens in long
        // before the cast.
        progressBar.setProgress((int) (current * 100 / total));
        sizeText.setText(FileSizeUtils.formatSize(current) + "/" + FileSizeUtils.formatSize(total));

        // Speed over the interval since the last sample: 512000 bytes in 500 ms gives
        // 512000*1000/500 = 1024000 bytes per second. Math.max keeps the divisor at least 1 when
        // two samples fall in the same millisecond.
        if (lastTime != 0) {
            long time = System.currentTimeMillis();
            long spendTime = time - lastTime;
            long downSize = current - lastDownloaded;
            long speed = (downSize * 1000) / Math.max(1, spendTime);
            stateText.setText(FileSizeUtils.formatSize(speed) + "/秒");
            lastTime = time;
            lastDownloaded = current;
        } else {
            lastTime = System.currentTimeMillis();
            lastDownloaded = current;
        }
    }

    @Override
    public void onSuccess2(File file) {
        // downloadInfo comes from the DownloadViewHolder base class. The install starts before the
        // button switches to FINISHED and before the success report is sent.
        PackageUtil.installApp(activity, downloadInfo, true);

        downButton.setUpdateState(DownloadStatus.FINISHED.value());

        buttonLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);

        DownloadReportUtils.reportDownloadSuccess(downloadInfo);
    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        // Only the button shows the error. The progress area and its texts stay as they were.
        downButton.setUpdateState(DownloadStatus.ERROR.value());
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        // The cancellation exception is not read here, and PojieDownButton passes null when it
        // calls this method.
        this.stateText.setText(x.app().getResources().getString(R.string.vqs_download_test_stop));
        this.sizeText.setText("");

        downButton.setUpdateState(DownloadStatus.STOPPED.value());
    }
}
