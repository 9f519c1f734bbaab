/*
 * Binds one app's download record to its row views and keeps them in step with download callbacks.
 * bind or bindQuick picks the starting look from the stored record, registers this holder with
 * DownloadManager for the app, and links itself to the DownButton so clicks can notify it. The
 * callbacks then switch the button label, progress bar, size and speed texts, and which of the
 * progress and done layouts shows. Each callback wraps its updates in an empty catch, so a null
 * view silently stops the rest of that update.
 */
package com.norrifen.download.archive;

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
import com.norrifen.modifysbapp.util.FileSizeUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class DownloadHolder extends DownloadViewHolder {
    private Activity activity;

    private ProgressBar progressBar;
    private TextView sizeText;
    private TextView speedText;
    private AppInfo appInfo;

    private View progressLayout;
    private View doneLayout;
    private DownButton downButton;

    /**
     * lastTime 0 means no speed sample yet; lastTime is reset on each binding and start, so the
     * next sample begins afresh.
     */
    private long lastBytes = 0;
    private long lastTime = 0;

    public void bind(final Activity activity,final AppInfo appItem, final DownButton downButton,
                     final ProgressBar progressBar, final TextView sizeText,
                     final TextView speedText, final View doneLayout, final View progressLayout) {
        this.activity = activity;
        // Resetting the sample on rebinding keeps speed from being computed against timing left
        // over from a previously bound app.
        this.lastTime = 0;
        this.appInfo = appItem;

        this.downButton = downButton;

        this.progressBar = progressBar;

        this.sizeText = sizeText;

        this.speedText = speedText;

        this.progressLayout = progressLayout;

        this.doneLayout = doneLayout;

        final DownloadInfo downloadInfo = DownloadManager
                .findByAppId(this.appInfo);
        if (!ValidationUtils.isEmptyValue(downloadInfo)) {
            if (downloadInfo.getStatevalue() == DownloadStatus.FINISHED.value()||downloadInfo.getStatevalue() == DownloadStatus.INSTALLED.value()) {
                progressLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                downButton.setUpdateState(DownloadStatus.FINISHED.value());
            } else {
                // Other recorded states restore the saved progress. Stopped and waiting records
                // also set their speed text and clear the size, while a started or failed record
                // keeps whatever those texts last held.
                progressBar.setProgress(downloadInfo.getProgress());
                downButton.setUpdateState(downloadInfo.getStatevalue());
                if (downloadInfo.getStatevalue() == (DownloadStatus.STOPPED
                        .value())) {
                    this.speedText
                            .setText(x.app().getResources()
                                    .getString(R.string.vqs_download_test_stop));
                    this.sizeText.setText("");
                } else if (downloadInfo.getStatevalue() == (DownloadStatus.WAITING
                        .value())) {
                    this.speedText
                            .setText(x.app().getResources()
                                    .getString(R.string.vqs_download_test_wait));
                    this.sizeText.setText("");
                }
                progressLayout.setVisibility(View.VISIBLE);
                doneLayout.setVisibility(View.GONE);
            }
        } else {
            progressLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
            downButton.setUpdateState(DownloadStatus.INIT.value());
        }

        super.initFromAppInfo(this.appInfo);

        // Registration runs after the view fields are assigned, so callbacks that reach this
        // holder afterwards find them set.
        DownloadManager.startDownloadByApp(appItem, this);

        downButton.setHolder(this);

    }

    /**
     * Binds only the button and leaves the progress bar, size and speed fields as they were. On a
     * fresh holder these stay null, so callbacks stop after updating the button, and a record in a
     * non-finished state leaves the label unchanged.
     */
    public void bindQuick(final Activity activity,final AppInfo appItem, final DownButton downButton) {
        this.activity = activity;
        this.lastTime = 0;
        this.appInfo = appItem;

        this.downButton = downButton;

        final DownloadInfo downloadInfo = DownloadManager
                .findByAppId(this.appInfo);
        if (!ValidationUtils.isEmptyValue(downloadInfo)) {
            if (downloadInfo.getStatevalue() == DownloadStatus.FINISHED.value()||downloadInfo.getStatevalue() == DownloadStatus.INSTALLED.value()) {
                downButton.setUpdateState(DownloadStatus.FINISHED.value());
            }
        } else {
            downButton.setUpdateState(DownloadStatus.INIT.value());
        }

        super.initFromAppInfo(this.appInfo);

        DownloadManager.startDownloadByApp(appItem, this);

        downButton.setHolder(this);
    }

    @Override
    public void onStart2() {
        // A new start clears the speed sample, so the first progress call only records a baseline.
        lastTime = 0;
        try {
            downButton.setUpdateState(DownloadStatus.WAITING.value());
            speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
            sizeText.setText("");
            progressLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFinished2() {
        try {
            // Shows the same waiting look as onStart2; the click handler calls this after
            // cancelling a download.
            downButton.setUpdateState(DownloadStatus.WAITING.value());
            speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_wait));
            sizeText.setText("");
            progressLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgress(long totalSize, long progress) {
        try {
            downButton.setUpdateState(DownloadStatus.STARTED.value());
            // The bar takes a percentage: 2,500 of 10,000 bytes gives 25. A totalSize of 0 throws
            // ArithmeticException, which is caught, so the size and speed texts are left
            // untouched.
            progressBar.setProgress((int) (progress * 100 / totalSize));
            sizeText.setText(FileSizeUtils.formatSize(progress)
                    + "/" + FileSizeUtils.formatSize(totalSize));

            if (lastTime != 0) {
                long currTime = System.currentTimeMillis();
                // Gives bytes per second since the last sample: 3,000,000 minus 2,000,000 bytes
                // over 500 ms gives 2,000,000. Two calls in the same millisecond divide by zero,
                // so the update is skipped and the old sample stays for the next call.
                long speed = (progress - lastBytes) * 1000 / (currTime - lastTime);
                speedText.setText(FileSizeUtils.formatSize(speed) + "/秒");
                lastBytes = progress;
                lastTime = currTime;
            } else {
                lastTime = System.currentTimeMillis();
                lastBytes = progress;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess2(File result) {
        try {
            downButton.setUpdateState(DownloadStatus.FINISHED.value());
            doneLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }

    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        try {
            // Only the button changes; the progress layout and texts keep their last values.
            downButton.setUpdateState(DownloadStatus.ERROR.value());
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancelled2(
            Callback.CancelledException cex) {
        try {
            // The progress layout stays visible with the bar where it was, while the speed text
            // shows the stopped message.
            downButton.setUpdateState(DownloadStatus.STOPPED.value());
            speedText.setText(x.app().getResources().getString(R.string.vqs_download_test_stop));
            sizeText.setText("");
        } catch (Exception e) {
        }
    }
}
