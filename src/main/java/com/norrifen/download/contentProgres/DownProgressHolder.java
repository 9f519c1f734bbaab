/*
 * Binds one AppInfo's download state to a DownContentD button and its ProgressBar, and keeps both
 * in step through the download callback methods. bindProgress picks the starting look from the
 * stored DownloadInfo, or, when there is none, from whether the package is installed and has a
 * newer version. It then initialises the inherited holder state, passes itself to
 * DownloadManager.startDownloadByApp and registers itself on the view with setHolder. Each
 * callback turns its event into a DownContentD.setUpdateState call, with onProgress adding a
 * percentage and onSuccess2 calling the install and report helpers.
 */
package com.norrifen.download.contentProgres;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ProgressBar;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.download.DownloadHelper;
import com.norrifen.download.DownloadViewHolder;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.DownloadReportUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public class DownProgressHolder extends DownloadViewHolder {

    /**
     * All four fields are set by bindProgress, and every callback reads them without a null check,
     * so bindProgress must run before any callback arrives.
     */
    private Activity  activity;
    private ProgressBar progressBar;
    private AppInfo appInfo;
    private DownContentD contentView;

    public void bindProgress(Activity activity, AppInfo appInfo, DownContentD view, ProgressBar progressBar) {
        this.activity  = activity;
        this.appInfo = appInfo;
        this.contentView = view;
        this.progressBar = progressBar;
        // Any exception in this block is printed and swallowed, and it also skips the three
        // registration calls at the end, leaving the view without a holder.
        try {
            DownloadInfo info = DownloadManager.findByAppId(appInfo);

            if (!ValidationUtils.isEmptyValue(info)) {
                // For finished or installed records the look depends on the device. Installed with
                // a newer version shows update, installed otherwise shows open, and not installed
                // shows install; the bar ends at 100 in all three cases.
                if (info.getStatevalue() == DownloadStatus.FINISHED.value() || info.getStatevalue() == DownloadStatus.INSTALLED.value()) {
                    if (PackageUtil.isInstalled(info.getPackagename(), x.app())) {
                        boolean hasNewVersion = false;
                        // Apps with isBaiduApp "y", isTencentApp "1" or apkid "wandou" or "H5"
                        // skip the version check and always show open.
                        if ("y".equals(appInfo.getIsBaiduApp())
                                || "1".equals(appInfo.getIsTencentApp())
                                || "wandou".equals(appInfo.getApkid())
                                || "H5".equals(appInfo.getApkid())) {
                            // The state is rewritten on the DownloadInfo object itself, not only
                            // on the view.
                            info.setStatevalue(DownloadStatus.INSTALLED.value());
                            progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.content_progress_install_open_bg));
                            contentView.getDownButtonhTv().setText(activity.getResources().getString(R.string.vqs_download_open));
                        }else {
                            hasNewVersion = ValidationUtils.hasNewerVersion(appInfo, x.app());
                            if (hasNewVersion) {
                                try {
                                    // setUpdateState sets the update text first, and the lines
                                    // after it replace that text with the size, e.g. "更新(35M)"
                                    // when getShowFileSize returns "35M".
                                    contentView.setUpdateState(DownloadStatus.UPDATA.value());
                                    info.setStatevalue(DownloadStatus.UPDATA.value());
                                    progressBar.setProgress(100);
                                    progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.content_progress_install_arrow_bg));
                                    if (ValidationUtils.isNotEmptyValue(appInfo.getShowFileSize())) {
                                        contentView.getDownButtonhTv().setText("更新" + "(" + appInfo.getShowFileSize() + ")");
                                    } else {
                                        contentView.getDownButtonhTv().setText(activity.getResources().getString(R.string.vqs_download_updata));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                info.setStatevalue(DownloadStatus.INSTALLED.value());
                                progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.content_progress_install_open_bg));
                                contentView.getDownButtonhTv().setText(activity.getResources().getString(R.string.vqs_download_open));

                            }
                        }
                    } else {
                        // A finished or installed record whose package is not installed now shows
                        // install, with the FINISHED drawable.
                        contentView.getDownButtonhTv().setText(activity.getResources().getString(R.string.vqs_download_install));
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.content_progress_install_open_bg));
                        contentView.setUpdateState(DownloadStatus.FINISHED.value());
                    }
                    progressBar.setProgress(100);
                } else {
                    // Any other stored state shows real progress. setUpdateState supplies the
                    // drawable, then the text becomes "暂停(45%)" for progress 45, replacing the
                    // state's own label.
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.content_progress_bg));
                    progressBar.setProgress(info.getProgress());
                    contentView.setUpdateState(info.getStatevalue());
                    Log.e("---->", info.getStatevalue()+"");
                    contentView.getDownButtonhTv().setText("暂停" + "(" + info.getProgress() + "%)");
                }
            } else {
                // Without a record, H5 entries show open with a full bar, and other apps are
                // judged by whether their package is installed.
                if ("H5".equals(appInfo.getApkid())) {
                    contentView.setUpdateState(DownloadStatus.INSTALLED.value());
                    progressBar.setProgress(100);
                } else {
                    if(PackageUtil.isInstalled(appInfo.getPackName(), x.app())) {
                        boolean hasNewVersion = ValidationUtils.hasNewerVersion(appInfo, x.app());
                        if (hasNewVersion) {
                            try {
                                contentView.setUpdateState(DownloadStatus.UPDATA.value());
                                progressBar.setProgress(100);
                                progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.content_progress_install_arrow_bg));
                                if (ValidationUtils.isNotEmptyValue(appInfo.getShowFileSize())) {
                                    contentView.getDownButtonhTv().setText("更新" + "(" + appInfo.getShowFileSize() + ")");
                                } else {
                                    contentView.getDownButtonhTv().setText(activity.getResources().getString(R.string.vqs_download_updata));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            contentView.setUpdateState(DownloadStatus.INSTALLED.value());
                            progressBar.setProgress(100);
                            progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.content_progress_install_open_bg));
                        }
                    }else {
                        try {
                            // INIT only swaps the drawable in setUpdateState, so the text is set
                            // here: "下载(35M)", or the plain download string when no size is known.
                            contentView.setUpdateState(DownloadStatus.INIT.value());
                            progressBar.setProgress(100);
                            progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.progressbar_stye_content_down));
                            if (ValidationUtils.isNotEmptyValue(appInfo.getShowFileSize())) {
                                contentView.getDownButtonhTv().setText("下载" + "(" + appInfo.getShowFileSize() + ")");
                            } else {
                                contentView.getDownButtonhTv().setText(activity.getResources().getString(R.string.vqs_download_down));
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Runs after the look is set: the inherited state is initialised from appInfo,
            // DownloadManager receives this holder, and only then does the view get it, so earlier
            // taps find no holder.
            super.initFromAppInfo(appInfo);
            DownloadManager.startDownloadByApp(appInfo, this);
            contentView.setHolder(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Both start and finish report WAITING, a state DownContentD.setUpdateState has no case for,
     * so the label keeps its previous look.
     */
    @Override
    public void onStart2() {
        contentView.setUpdateState(DownloadStatus.WAITING.value());
    }

    @Override
    public void onFinished2() {
        contentView.setUpdateState(DownloadStatus.WAITING.value());
    }

    @Override
    public void onProgress(long total, long current) {
        // The division is done in long arithmetic before the cast, e.g. current 512000 of total
        // 2048000 gives 25. The STARTED text is then replaced by "下载中(25%)", and the drawable is
        // reset on every call.
        int progress = (int) (current * 100 / total);
        progressBar.setProgress(progress);
        contentView.setUpdateState(DownloadStatus.STARTED.value());
        contentView.getDownButtonhTv().setText("下载中(" + progress + "%)");
        progressBar.setProgressDrawable(ContextCompat.getDrawable(x.app(), R.drawable.progressbar_stye_content_down));
    }

    /**
     * Besides the download callbacks, DownContentD's click handler calls this for FINISHED
     * records, so each such tap repeats the install call and the completion reports. The file
     * argument is not used; everything comes from the inherited downloadInfo.
     */
    @Override
    public void onSuccess2(File result) {
        //腾讯安卓市场上报
        if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
            // When isTencentApp holds a value, the record's url is replaced by the entry at index
            // 1 of its url array before the finish report uses it.
            downloadInfo.setUrl(DownloadHelper.getUrlAt(downloadInfo.getUrlarray(), 1));
            StatReporter.reportDownloadFinish(downloadInfo, downloadInfo.getCostTime());
            StatReporter.reportInstallStart(appInfo);
        }
        PackageUtil.installApp(activity, downloadInfo, true);
        contentView.setUpdateState(DownloadStatus.FINISHED.value());
        //下载完成上报
        DownloadReportUtils.reportDownloadSuccess(downloadInfo);

    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        // ERROR shows the retry text and icon.
        contentView.setUpdateState(DownloadStatus.ERROR.value());
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        // STOPPED shows the stopped text; DownContentD also calls this with null right after
        // re-queueing an ERROR or STOPPED item.
        contentView.setUpdateState(DownloadStatus.STOPPED.value());
    }
}
