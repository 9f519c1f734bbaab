package com.norrifen.download;

import android.content.pm.PackageManager;

import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.LogUtil;

import org.xutils.x;

/**
 * Click and download statistics of the app lists, and the channel and version the app reports
 * itself under. The app's code names no statistics endpoint, so each record goes to the app's
 * log only (tag "statistics").
 */
public class StatisticsReporter {

    private static final String TAG = "statistics";

    /** An app row event: action "1" click, "2" download; source "0" own, "1"/"3" Baidu, "2" Wandoujia. */
    public static void report(String appId, String title, String action, String source) {
        LogUtil.log(TAG, "app " + appId + "|" + title + "|" + action + "|" + source);
    }

    public static void reportAppClick(String appId, String title, String action, String source) {
        report(appId, title, action, source);
    }

    public static void reportClick(String appId, String title, String action, String source) {
        report(appId, title, action, source);
    }

    /** A row of a recommendation grid: its position, platform, package, title and action. */
    public static void report(String position, String platform, String packageName, String title, String action) {
        LogUtil.log(TAG, "row " + position + "|" + platform + "|" + packageName + "|" + title + "|" + action);
    }

    /** A download removed from the manager, "loading" when it had started, else "unload". */
    public static void report(String label, String url, String state, boolean finished) {
        LogUtil.log(TAG, "remove " + label + "|" + url + "|" + state + "|" + finished);
    }

    /** A download added: isWdj "1" for a Wandoujia app. */
    public static void reportDownload(String label, String pid, String posid, String userId, String isWdj, String packageName) {
        LogUtil.log(TAG, "download " + label + "|" + pid + "|" + posid + "|" + userId + "|" + isWdj + "|" + packageName);
    }

    public static String getChannel() {
        return AppConstants.channelId;
    }

    /** The installed app's version name; the configured version when the package can't be read. */
    public static String getVersionName() {
        try {
            return x.app().getPackageManager().getPackageInfo(x.app().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return AppConstants.appVersion;
        }
    }
}
