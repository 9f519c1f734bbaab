/*
 * Shows one app's download progress as the level of an icon drawable plus a percentage text, and
 * hands a finished file to ShortcutImageUtils on the app thread pool. bind sets the starting level
 * from the stored DownloadInfo, then initialises the inherited holder and passes itself to
 * DownloadManager.startDownloadByApp. onClick reads the record again and retries, cancels or
 * repeats the shortcut step according to its state.
 */
package com.norrifen.download.contentProgres;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ShortcutImageUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;

public class IconProgressHolder extends DownloadViewHolder {

    private AppInfo appInfo;
    private ImageView iconView;
    private TextView progressText;
    private Context context;

    /**
     * Drawable levels run from 0 to 10000, so a percentage is multiplied by 100: 37% becomes 3700,
     * and finished or installed records are set to 10000. Without a record the level is left
     * unchanged. The icon must already hold a drawable.
     */
    public void bind(Context context, AppInfo appInfo, ImageView iconView, TextView progressText) {
        this.iconView = iconView;
        this.progressText = progressText;
        this.appInfo = appInfo;
        this.context = context;
        DownloadInfo info = DownloadManager.findByAppId(appInfo);
        if (ValidationUtils.isNotEmptyValue(info)) {
            if (info.getStatevalue() == DownloadStatus.FINISHED.value() || info.getStatevalue() == DownloadStatus.INSTALLED.value()) {
                iconView.getDrawable().setLevel(10000);
            } else {
                iconView.getDrawable().setLevel(100 * info.getProgress());
            }
        }
        super.initFromAppInfo(appInfo);
        DownloadManager.startDownloadByApp(appInfo, this);
    }

    /**
     * Start, finish, error and cancel leave the icon and text unchanged.
     */
    @Override
    public void onStart2() {

    }

    @Override
    public void onFinished2() {

    }

    @Override
    public void onProgress(long total, long current) {
        // The same long-arithmetic percentage as in DownProgressHolder: 37 gives the text
        // "加载中..37%" and level 3700.
        int progress = (int) (current * 100 / total);
        progressText.setText("加载中.." + progress + "%");
        iconView.getDrawable().setLevel(100 * progress);
    }

    @Override
    public void onSuccess2(File result) {
        final String path = result.getAbsolutePath();
        Log.e("path", path);
        // The shortcut work runs on VqsApp's thread pool, not on the calling thread, and gets the
        // app's id, pic_run, icon, title, package name and the saved path.
        VqsApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ShortcutImageUtils.cacheImageFromUrl(context, appInfo.getAppID(), appInfo.getPic_run(),
                        appInfo.getIcon(), appInfo.getTitle(), appInfo.getPackName(), path);
            }
        });


    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {

    }

    /**
     * Taps with no stored record do nothing. The onCancelled2 and onFinished2 calls below reach
     * this class's empty methods, so only the DownloadService calls change anything.
     */
    public void onClick() {
        DownloadInfo info = DownloadManager.findByAppId(appInfo);
        if (!ValidationUtils.isEmptyValue(info)) {
            DownloadStatus statenum = DownloadStatus.valueOf(info.getStatevalue());
            switch (statenum) {
                //已下载
                case FINISHED:
                    // A finished record repeats the shortcut step, using the saved path from the
                    // record instead of a callback file.
                    VqsApp.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            ShortcutImageUtils.cacheImageFromUrl(context, appInfo.getAppID(), appInfo.getPic_run(),
                                    appInfo.getIcon(), appInfo.getTitle(), appInfo.getPackName(), info.getFileSavePath());
                        }
                    });
                    break;
                case UPDATA:
                    //更新
                    DownloadService.getInstance().retryDownload(info, this, false);
                    if (!ValidationUtils.isEmptyValue(this)) {
                        this.onCancelled2(null);
                    }
                    break;
                case INSTALLED:
                    break;
                //重试
                case ERROR:
                    // ERROR resets the download number to 0 and then falls through to the same
                    // retry as STOPPED.
                    info.setDownloadNO(0);
                case STOPPED:
                    DownloadService.getInstance().retryDownload(info, this, false);
                    if (!ValidationUtils.isEmptyValue(this)) {
                        this.onCancelled2(null);
                    }
                    break;
                //暂停
                case WAITING:
                case STARTED:
                    DownloadService.getInstance().cancelTask(info);
                    if (!ValidationUtils.isEmptyValue(this)) {
                        this.onFinished2();
                    }
                    break;
            }
        }
    }
}
