/*
 * Binds one app's download state to an ImgProgress view and relays download events to it. bind
 * reads the saved DownloadInfo from DownloadManager and sets the view from it. When there is no
 * record, it checks whether the package is installed and has an update, and sets the view from
 * that instead. It then registers this holder with DownloadManager and with the view. The
 * callbacks map download events to DownloadStatus values, and onSuccess2 also installs the file
 * and reports the result. bindClick must follow bind, because it uses the context, appInfo and
 * view that bind stores.
 */
package com.norrifen.download.home.view;

import android.content.Context;

import com.norrifen.download.DownloadHelper;
import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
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

public class DownloadHolder extends DownloadViewHolder {
    DownloadCallback callback;
    private  Context  context;
    private ImgProgress imgProgress;
    private AppInfo appInfo;
    public void bind(Context context,AppInfo appInfo,ImgProgress imgProgress){
        // 根据数据状态，重置状态
        this.context=context;
        this.appInfo=appInfo;
        this.imgProgress=imgProgress;
        // A stored record wins over the installed-package check below; only apps without a record
        // are judged by what is on the device.
        DownloadInfo downloadInfo = DownloadManager.findByAppId(appInfo);
        if (!ValidationUtils.isEmptyValue(downloadInfo)) {
            imgProgress.setVisible(true);
            if( downloadInfo.getStatevalue() == DownloadStatus.FINISHED.value() || downloadInfo.getStatevalue() == DownloadStatus.INSTALLED.value()) {//如果下载完成，同时安卓系统中已存在，则升级状态为安装完成。

                imgProgress.setImageResoure(R.drawable.down_finish);
                if (PackageUtil.isAppInstalled(downloadInfo.getPackagename(), x.app())) {

                    // Promotes the record in memory from FINISHED to INSTALLED once its package is
                    // present; setUpdateState below then receives that value and hides the ring.
                    downloadInfo.setStatevalue(DownloadStatus.INSTALLED.value());
                    //升级状态为INSTALLED
                    imgProgress.setImageResoure(R.drawable.install_finish);
                }
                imgProgress.setUpdateState(downloadInfo.getStatevalue());

            }else {
                // Other recorded states keep their saved percentage; STOPPED and WAITING also get
                // their icon here, since setUpdateState sets no icon for WAITING.
                imgProgress.setProgress(downloadInfo.getProgress());
                imgProgress.setUpdateState(downloadInfo.getStatevalue());
                if(downloadInfo.getStatevalue()==DownloadStatus.STOPPED.value()){
                    imgProgress.setImageResoure(R.drawable.pause_down);
                }else if(downloadInfo.getStatevalue()==DownloadStatus.WAITING.value()){
                    imgProgress.setImageResoure(R.drawable.start_down);
                }
            }

        } else {
            // With no record the overlay is hidden, and the getPojie value does not change the
            // outcome, since both branches run the same checks. setUpdateState has no case for
            // UPDATA or INIT, so those calls leave the overlay hidden, and INSTALLED sets its icon
            // without making it visible.
            imgProgress.setVisible(false);
            //根据返回数据，修改状态
            if ("1".equals(appInfo.getPojie())) {
                //判断当前应用是否已安装，是否要升级
                boolean installed = PackageUtil.isAppInstalled(appInfo.getPackName(),x.app());

                if (installed) {

                    boolean canUpdata = ValidationUtils.isUpdateAvailable(appInfo, x.app());

                    if(canUpdata) {

                        imgProgress.setUpdateState(DownloadStatus.UPDATA.value());

                    }else {

                        imgProgress.setProgress(100);
                        imgProgress.setUpdateState(DownloadStatus.INSTALLED.value());

                    }

                } else {

                    imgProgress.setUpdateState(DownloadStatus.INIT.value());
                }

            } else {

                boolean installed = PackageUtil.isAppInstalled(appInfo.getPackName(),x.app());
                if (installed) {

                    boolean canUpdata = ValidationUtils.isUpdateAvailable(appInfo, x.app());

                    if(canUpdata) {

                        imgProgress.setUpdateState(DownloadStatus.UPDATA.value());

                    }else {

                        imgProgress.setProgress(100);
                        imgProgress.setUpdateState(DownloadStatus.INSTALLED.value());

                    }

                } else {

                    imgProgress.setUpdateState(DownloadStatus.INIT.value());

                }

            }
        }

        super.initFromAppInfo(appInfo);


        //绑定到变化中
        DownloadManager.startDownloadByApp(appInfo, this);
        // Lets the ImgProgress click handler call onFinished2 and onCancelled2 on this holder.
        imgProgress.setHolder(this);
    }
    @Override
    public void onStart2() {
        imgProgress.setUpdateState(DownloadStatus.WAITING.value());
    }

    /**
     * Like onStart2, this sets WAITING, which only makes the overlay visible; the click handler
     * calls it right after cancelling a task.
     */
    @Override
    public void onFinished2() {

        imgProgress.setUpdateState(DownloadStatus.WAITING.value());
    }

    @Override
    public void onProgress(long total, long current) {

        // The percentage is computed in long arithmetic before the cast: 512000 of 2048000 bytes
        // gives 25. A total of 0 throws ArithmeticException.
        int percent = (int) (current * 100/total);
        imgProgress.setProgress(percent);
        imgProgress.setUpdateState(DownloadStatus.STARTED.value());
    }

    @Override
    public void onSuccess2(File result) {
        // Entries with a getIsTencentApp value switch the inherited record's URL to entry 1 of its
        // URL array before the finish report, so that report carries it.
        if(ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())){
            downloadInfo.setUrl(DownloadHelper.getUrlAt(downloadInfo.getUrlarray(), 1));
            StatReporter.reportDownloadFinish(downloadInfo, downloadInfo.getCostTime());
            StatReporter.reportInstallStart(appInfo);
        }

        // Every successful download goes to installApk with the record; only after that does the
        // view show FINISHED.
        PackageUtil.installApk(context, downloadInfo, false);


        imgProgress.setUpdateState(DownloadStatus.FINISHED.value());
        DownloadReportUtils.reportDownloadSuccess(downloadInfo);
    }

    @Override
    public void onError2(Throwable ex, boolean isOnCallback) {
        imgProgress.setUpdateState(DownloadStatus.ERROR.value());
    }

    @Override
    public void onCancelled2(Callback.CancelledException cex) {
        imgProgress.setUpdateState(DownloadStatus.STOPPED.value());

    }

    /**
     * Valid only after bind, since imgProgress, appInfo and context are null before it.
     */
    public void bindClick(){
        imgProgress.setOnClick(appInfo,this,context);
    }

    public static  interface DownloadCallback{
        public void bind(Context context,AppInfo appInfo,ImgProgress imgProgress);

        public void onPrepare();

        public void onResume();

        public void onSuccess(File file);

        public void onFinish();

        public void onCancel();

        void bindClick();
    }
}
