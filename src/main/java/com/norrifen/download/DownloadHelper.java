/*
 * Helpers for download records that keep no state: copying an AppInfo into a new DownloadInfo,
 * picking one URL from a JSON array string, testing a URL for a "//yunpan" segment, and asking the
 * system whether DownloadService is running. DownloadManager.addDownload uses two of them in
 * order. It passes the URL from getUrlAt into the AppInfo's download URL, and then
 * createDownloadInfo copies that URL into the record.
 */
package com.norrifen.download;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.List;

public class DownloadHelper {

    /**
     * 从appInfo类中提取对应的更新属性
     */
    public static DownloadInfo createDownloadInfo(AppInfo appInfo) {

        DownloadInfo info = new DownloadInfo();
        info.setName(appInfo.getTitle());
        info.setIcon(appInfo.getIcon());
        info.setUrl(appInfo.getDownUrl());
        // The AppID becomes the label. DownloadManager uses the label as the lookup key and as the
        // base of the saved file name.
        info.setLabel(appInfo.getAppID());
        info.setPackagename(appInfo.getPackName());
        info.setUrlarray(appInfo.getDownUrl_arr());
        // Apkid lands in IsWDJ here and, inside the Tencent group below, also in ApkId.
        info.setIsWDJ(appInfo.getApkid());
        info.setBid(appInfo.getDetailParam());
        info.setmD5W(appInfo.getMd5Wan());
        info.setPid(appInfo.getPid());
        info.setPosid(appInfo.getPosid());
        info.setPackage_size(appInfo.getPackage_size());
        info.setMd5(appInfo.getMd5());
        info.setWdj_ad(appInfo.getAd());
        info.setArchive_type(appInfo.getArchive_type());
        info.setArchiveo_other(appInfo.getArchiveother());
        info.setArchive_path(appInfo.getArchivepath());
        // Each guarded group is copied only when its marker value is non-empty. Otherwise those
        // DownloadInfo fields keep their defaults.
        if (ValidationUtils.isNotEmptyValue(appInfo.getInstall_type())) {
            info.setInstallType(appInfo.getInstall_type());
            info.setPic_run(appInfo.getPic_run());
            info.setPic_open(appInfo.getPic_open());
        }
        if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
            info.setIsTencentApp(appInfo.getIsTencentApp());
            info.setApkId(appInfo.getApkid());
            info.setChannelId(appInfo.getChannelId());
            info.setDataAnalysisId(appInfo.getDataAnalysisId());
            info.setSource(appInfo.getSource());
            info.setVersionCode(appInfo.getVersionCode());
            info.setRecommendId(appInfo.getRecommendId());
        }
        if (ValidationUtils.isNotEmptyValue(appInfo.getDl_callback())) {
            info.setDl_callback(appInfo.getDl_callback());
        }
        return info;
    }

    public static Boolean isYunpanUrl(String url) {
        // A plain substring test, so "//yunpan" anywhere in the URL, even in its path, returns
        // true. url must be non-null.
        if (url.contains("//yunpan"))
            return true;
        return false;
    }

    /**
     * 从下载地址数组中取出指定位置的地址，越界时取第一个
     *
     * @param urls
     * @param index
     * @return
     */
    public static String getUrlAt(String urls, int index) {
        String downUrl = null;
        // An index past the end falls back to element 0. With ["a","b"], index 1 gives "b" and
        // index 5 gives "a". An empty array or a negative index makes getString throw; the
        // exception is printed and null is returned.
        JSONArray jsonArr = JSONArray.parseArray(urls);
        try {
            if (index < jsonArr.size()) {
                downUrl = jsonArr.getString(index);
            } else {
                downUrl = jsonArr.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downUrl;
    }

    // 判断服务是否开启
    public static boolean isDownloadServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A service counts only if its fully
        // qualified class name equals DownloadService's exactly.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.size() == 0)
            return false;
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().equals(DownloadService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
