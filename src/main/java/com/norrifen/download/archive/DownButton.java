/*
 * A download-and-restore button for one app. It inflates a layout holding a single status label,
 * restyles that label from a numeric download status, and installs a click handler that acts on
 * the app's stored download record. With no record, a click queues a new download. Waiting or
 * running downloads are cancelled, and stopped or failed ones are retried. Finished or installed
 * ones restore a zip backup into the app's storage folder, once the app is installed and the paths
 * pass checks. A DownloadHolder linked through setHolder is told about cancels and retries, and
 * clicks do nothing until setOnClick has run.
 */
package com.norrifen.download.archive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ArchiveRestoreTask;
import com.norrifen.modifysbapp.util.DecompressTask;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.io.File;
import java.io.IOException;

/**
 * 下载按钮
 */
public class DownButton extends RelativeLayout implements DownButtonView {

    /**
     * The label found in initView; every state change is shown only through its text, background
     * and text colour.
     */
    private TextView stateText;

    private Context context;

    /**
     * Holds the most recent progress dialog created for a restore; when the archive flag is not
     * "1" two dialogs are built and the field ends up with the second.
     */
    private Dialog dialog;
    /**
     * Set by setHolder and may stay null, so the click handler checks it before notifying. It can
     * differ from the holder passed to setOnClick, which is the one handed to the download
     * service.
     */
    private DownloadHolder holder;

    public DownButton(Context context) {
        super(context);
        initView(context);
    }

    public DownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The four-argument View constructor exists only from API level 21; the annotation silences
     * lint's check for it, so this constructor must only be used on devices at that level or
     * above.
     */
    @SuppressLint("NewApi")
    public DownButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    /**
     * 初始化view方法
     */
    public void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's views directly inside the button, so
        // the label lookup searches the button's own children.
        View view = inflate(context, R.layout.download_downbutton_layout, this);
        stateText = (TextView) ViewUtil.findChildView(view, R.id.home_item_StateTextTv_and_Progress);
    }

    /**
     * 传值
     */
    public void setHolder(DownloadHolder holder) {
        this.holder = holder;
    }

    /**
     * 设置下载按钮的状态
     */
    @Override
    public void setUpdateState(int statevalue) {
        // DownloadHolder maps INSTALLED to FINISHED before calling here, so the installed text
        // appears only when a caller passes INSTALLED directly.
        DownloadStatus state = DownloadStatus.valueOf(statevalue);
        switch (state) {
            case INIT:
                stateText.setText("下载");
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
            case WAITING:
                stateText.setText(getResources().getString(R.string.vqs_download_down_wait));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
            case STARTED:
                stateText.setText(getResources().getString(R.string.vqs_download_loading));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_gray_bg);
                stateText.setTextColor(Color.parseColor("#999999"));
                break;
            case STOPPED:
                stateText.setText(getResources().getString(R.string.vqs_download_stop));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
            case FINISHED:
                stateText.setText("使用");
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_green_bg);
                stateText.setTextColor(Color.parseColor("#17d576"));
                break;
            case INSTALLED:
                stateText.setText("已使用");
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_green_bg);
                stateText.setTextColor(Color.parseColor("#17d576"));
                break;
            case ERROR:
                stateText.setText(getResources().getString(R.string.vqs_download_retry));
                ListViewUtil.setBackground(getContext(), stateText, R.drawable.down_btn_blue_bg);
                stateText.setTextColor(Color.parseColor("#2896d0"));
                break;
            default:
                break;
        }
    }

    /**
     * 下载按钮的点击事件
     */
    @Override
    public void setOnClick(AppInfo appInfo, DownloadHolder holder, Activity activity, TextView statetextview) {
        // Replaces any earlier listener; the handler captures the arguments given here, so a
        // reused button must get setOnClick again for a different app.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The record is looked up afresh on every click, so the action follows the latest
                // stored state rather than what the label currently shows.
                DownloadInfo downLoadInfo = DownloadManager.findByAppId(appInfo);
                if (ValidationUtils.isEmptyValue(downLoadInfo)) {
                    // No stored record means the app was never queued, so the click starts a new
                    // download tied to the passed holder and nothing else runs.
                    DownloadService.getInstance().addDownload(appInfo, holder);
                    return;
                }
                DownloadStatus state = DownloadStatus.valueOf(downLoadInfo.getStatevalue());

                String archivepath = "";
                String archivename = "";
                switch (state) {
                    case WAITING:
                    case STARTED:
                        // After cancelling, the linked holder, if any, is told through
                        // onFinished2, which puts its progress views back to the waiting text.
                        DownloadService.getInstance().cancelTask(downLoadInfo);
                        if (!ValidationUtils.isEmptyValue(DownButton.this.holder)) {
                            DownButton.this.holder.onFinished2();
                        }
                        break;
                    case STOPPED:// 停止后继续下载时
                    case ERROR:
                        // Only a failed download has its download number reset to zero before
                        // retrying; a stopped one keeps its count.
                        if (state == DownloadStatus.ERROR) {
                            downLoadInfo.setDownloadNO(0);
                        }
                        // The retry goes to the service with the setOnClick holder, while the
                        // linked holder is notified through onCancelled2 with a null exception,
                        // which shows the stopped text.
                        DownloadService.getInstance().retryDownload(downLoadInfo, holder, false);
                        if (!ValidationUtils.isEmptyValue(DownButton.this.holder)) {
                            DownButton.this.holder.onCancelled2(null);
                        }
                        break;
                    //点击 “使用”
                    case FINISHED:
                            //如果有包的话（安装完成），获取包名，
                            if (PackageUtil.isInstalled(DownButton.this.getContext().getPackageManager(), appInfo.getPackName())) {
                                // Restoring requires the app itself to be installed. The folder is
                                // the external storage root joined to the app's relative archive
                                // path with no separator added, so that path must begin with one.
                                archivepath = Environment.getExternalStorageDirectory().getAbsolutePath() + appInfo.getArchivepath();
                                //archive
                                archivename =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/VQS/down/" + appInfo.getAppID() + ".zip";
                                //判断时否存储归档文件
                                File file = new File(archivename);
                                // The zip named after the app id must already exist; otherwise the
                                // user is told there is no backup and nothing else runs.
                                if (!file.exists()) {
                                    ToastUtils.showToast(DownButton.this.getContext(), "没有备份文件");
                                    return;
                                }
                                // Both the archive folder and its package subfolder must resolve
                                // inside external storage; a path that climbs out through .. or a
                                // symbolic link ends the click with the same no-backup message.
                                if (!isArchiveTargetInStorage(archivepath, appInfo.getPackName())) {
                                    ToastUtils.showToast(DownButton.this.getContext(), "没有备份文件");
                                    return;
                                }
                                    try {
                                        // When the record's archive flag equals "1", the zip is
                                        // restored straight away. Any other value, including null,
                                        // first starts a decompress task on the package subfolder
                                        // and then starts the restore.
                                        if("1".equals(downLoadInfo.getArchiveo_other())){
                                            //解压文件
                                            dialog = DialogUtils.createUploadArchivesDialog(activity);
                                            // Each task gets its own dialog built from the
                                            // activity; the restore task also receives the app
                                            // title, id and the status label passed to setOnClick.
                                            new ArchiveRestoreTask(archivename, archivepath, DownButton.this.getContext(), true,dialog,appInfo.getTitle(),appInfo.getAppID(),statetextview).execute();
                                        }else{
                                            //解壳
                                            dialog = DialogUtils.createUploadArchivesDialog(activity);
                                            // Both tasks are started back to back from the click
                                            // handler, which does not wait for the decompress task
                                            // before starting the restore.
                                            new DecompressTask(DownButton.this.getContext(),dialog,archivepath+"/"+appInfo.getPackName()).execute();
                                            //解压文件
                                            dialog = DialogUtils.createUploadArchivesDialog(activity);
                                            new ArchiveRestoreTask(archivename, archivepath, DownButton.this.getContext(), true,dialog,appInfo.getTitle(),appInfo.getAppID(),statetextview).execute();
                                        }
                                    } catch (Exception e) {
                                        // A failure while creating or starting a task is only
                                        // logged, and the click then ends with no message to the
                                        // user.
                                        e.printStackTrace();
                                    }
                            } else {
                                // A finished download whose app is not installed only shows a
                                // prompt to download the game first.
                                ToastUtils.showToast(DownButton.this.getContext(), "请先下载游戏");
                            }

                        break;
                    case INSTALLED:
                        //如果有包的话（安装完成），获取包名，
                            if (PackageUtil.isInstalled(DownButton.this.getContext().getPackageManager(), appInfo.getPackName())) {
                                // The INSTALLED branch repeats the FINISHED branch step for step,
                                // so a change to restore handling has to be made in both places.
                                archivepath = Environment.getExternalStorageDirectory().getAbsolutePath() + appInfo.getArchivepath();
                                //archive
                                archivename =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/VQS/down/" + appInfo.getAppID() + ".zip";
                                //判断时否存储归档文件
                                File file = new File(archivename);
                                if (!file.exists()) {
                                    ToastUtils.showToast(DownButton.this.getContext(), "没有备份文件");
                                    return;
                                }
                                if (!isArchiveTargetInStorage(archivepath, appInfo.getPackName())) {
                                    ToastUtils.showToast(DownButton.this.getContext(), "没有备份文件");
                                    return;
                                }
                                    try {
                                        if("1".equals(downLoadInfo.getArchiveo_other())){
                                            //解压文件
                                            dialog = DialogUtils.createUploadArchivesDialog(activity);
                                            new ArchiveRestoreTask(archivename, archivepath, DownButton.this.getContext(), true,dialog,appInfo.getTitle(),appInfo.getAppID(),statetextview).execute();
                                        }else{
                                            //解壳
                                            dialog = DialogUtils.createUploadArchivesDialog(activity);
                                            new DecompressTask(DownButton.this.getContext(),dialog,archivepath+"/"+appInfo.getPackName()).execute();
                                            //解压文件
                                            dialog = DialogUtils.createUploadArchivesDialog(activity);
                                            new ArchiveRestoreTask(archivename, archivepath, DownButton.this.getContext(), true,dialog,appInfo.getTitle(),appInfo.getAppID(),statetextview).execute();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                            } else {
                                ToastUtils.showToast(DownButton.this.getContext(), "请先下载游戏");
                            }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 判断归档目录及其包名子目录是否位于外部存储目录之内
     */
    private static boolean isArchiveTargetInStorage(String archivepath, String packName) {
        try {
            // Canonical paths resolve ., .. and symbolic links, so a path such as
            // /storage/emulated/0/a/../../x becomes /storage/emulated/x and fails the check.
            String basePath = Environment.getExternalStorageDirectory().getCanonicalPath();
            String targetPath = new File(archivepath).getCanonicalPath();
            // The package subfolder is checked separately because a package name containing ..
            // could lead out of storage even when the archive folder itself is inside.
            String packPath = new File(archivepath + "/" + packName).getCanonicalPath();
            return isWithin(basePath, targetPath) && isWithin(basePath, packPath);
        } catch (IOException e) {
            // Any path that cannot be resolved counts as outside, which the caller reports as a
            // missing backup.
            return false;
        }
    }

    private static boolean isWithin(String basePath, String targetPath) {
        // The separator is appended before the prefix test so that a sibling such as
        // /storage/emulated/01 is not accepted as inside /storage/emulated/0; the base itself
        // counts as inside.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

}
