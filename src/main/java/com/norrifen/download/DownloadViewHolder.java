/*
 * Base for objects that receive download callbacks. Each holds one DownloadInfo that
 * DownloadManager binds through setDownloadInfo, normally to the queued database record.
 * Subclasses implement the six abstract callbacks. The two init methods fill downloadInfo before
 * binding: either from the saved record for an app, or from a fresh record in INIT state built
 * from an AppInfo or from another DownloadInfo.
 */
package com.norrifen.download;

import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 针对下载功能的View类
 */
public abstract class DownloadViewHolder {

    protected DownloadInfo downloadInfo;

    public void initFromAppInfo(AppInfo appInfo) {
        try {
            // Only a record whose stored path equals one of these strings exactly will match. startTask
            // stores an absolute path ending in ".vqs", ".zip" or ".apk", so other endings or a
            // relative download directory give no match. If the query throws, downloadInfo keeps
            // its earlier value.
            downloadInfo = DownloadManager.getInstance().getDb().selector(DownloadInfo.class).where("label", "=", appInfo.getAppID())
                    .and("fileSavePath", "in", new String[]{
                            AppConstants.downloadDir + appInfo.getAppID() + ".apk",
                            AppConstants.downloadDir + appInfo.getAppID() + ".zip",
                            AppConstants.downloadDir + appInfo.getAppID() + ".vqs"})
                    .findFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no record found, or a null field after a failed query, an unsaved record in INIT
        // state is built with the AppID as label. No url or fileSavePath is set, and md5Wan and
        // detailParam are not copied, unlike in createDownloadInfo.
        if (ValidationUtils.isEmptyValue(downloadInfo)) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setPackagename(appInfo.getPackName());
            downloadInfo.setLabel(appInfo.getAppID());
            downloadInfo.setName(appInfo.getTitle());
            downloadInfo.setIcon(appInfo.getIcon());
            downloadInfo.setUrlarray(appInfo.getDownUrl_arr());
            downloadInfo.setStatevalue(DownloadStatus.INIT.value());
            downloadInfo.setPid(appInfo.getPid());
            downloadInfo.setPosid(appInfo.getPosid());
            downloadInfo.setPackage_size(appInfo.getPackage_size());
            downloadInfo.setMd5(appInfo.getMd5());
            downloadInfo.setIsWDJ(appInfo.getApkid());
            downloadInfo.setWdj_ad(appInfo.getAd());
            if (ValidationUtils.isNotEmptyValue(appInfo.getInstall_type())) {
                downloadInfo.setInstallType(appInfo.getInstall_type());
                downloadInfo.setPic_run(appInfo.getPic_run());
                downloadInfo.setPic_open(appInfo.getPic_open());
            }
            if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                downloadInfo.setIsTencentApp(appInfo.getIsTencentApp());
                downloadInfo.setApkId(appInfo.getApkid());
                downloadInfo.setChannelId(appInfo.getChannelId());
                downloadInfo.setDataAnalysisId(appInfo.getDataAnalysisId());
                downloadInfo.setSource(appInfo.getSource());
                downloadInfo.setVersionCode(appInfo.getVersionCode());
                downloadInfo.setRecommendId(appInfo.getRecommendId());
            }
            if (ValidationUtils.isNotEmptyValue(appInfo.getDl_callback())) {
                downloadInfo.setDl_callback(appInfo.getDl_callback());
            }
            downloadInfo.setArchive_type(appInfo.getArchive_type());
            downloadInfo.setArchive_path(appInfo.getArchivepath());
            downloadInfo.setArchiveo_other(appInfo.getArchiveother());
        }
    }

    public void initFromDownloadInfo(DownloadInfo info) {
        // An empty info leaves downloadInfo as it was. Otherwise a new object in INIT state gets
        // the descriptive fields, but not the label, url, save path or progress, so it no longer
        // matches the source record by label.
        if (!ValidationUtils.isEmptyValue(info)) {
            downloadInfo = new DownloadInfo();
            downloadInfo.setName(info.getName());
            downloadInfo.setPackagename(info.getPackagename());
            downloadInfo.setIcon(info.getIcon());
            downloadInfo.setUrlarray(info.getUrlarray());
            downloadInfo.setStatevalue(DownloadStatus.INIT.value());
            downloadInfo.setPid(info.getPid());
            downloadInfo.setPosid(info.getPosid());
            downloadInfo.setPackage_size(info.getPackage_size());
            downloadInfo.setMd5(info.getMd5());
            downloadInfo.setIsWDJ(info.getIsWDJ());
            downloadInfo.setWdj_ad(info.getWdj_ad());
            if (ValidationUtils.isNotEmptyValue(info.getInstallType())) {
                downloadInfo.setInstallType(info.getInstallType());
                downloadInfo.setPic_run(info.getPic_run());
                downloadInfo.setPic_open(info.getPic_open());
            }
            if (ValidationUtils.isNotEmptyValue(info.getIsTencentApp())) {
                downloadInfo.setIsTencentApp(info.getIsTencentApp());
                downloadInfo.setApkId(info.getApkId());
                downloadInfo.setChannelId(info.getChannelId());
                downloadInfo.setDataAnalysisId(info.getDataAnalysisId());
                downloadInfo.setSource(info.getSource());
                downloadInfo.setVersionCode(info.getVersionCode());
                downloadInfo.setRecommendId(info.getRecommendId());
            }
            if (ValidationUtils.isNotEmptyValue(info.getDl_callback())) {
                downloadInfo.setDl_callback(info.getDl_callback());
            }
            downloadInfo.setArchive_type(info.getArchive_type());
            downloadInfo.setArchive_path(info.getArchive_path());
            downloadInfo.setArchiveo_other(info.getArchiveo_other());
        }
    }

    public abstract void onStart2();

    public abstract void onProgress(long total, long current);

    public abstract void onSuccess2(File result);

    public abstract void onError2(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled2(Callback.CancelledException cex);

    public abstract void onFinished2();

    /**
     * Returns the object set last; after startTask this is the queued record itself, so changes
     * made through the holder reach the queue.
     */
    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
