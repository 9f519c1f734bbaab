package com.norrifen.modifysbapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.norrifen.download.DownloadInfo;
import com.norrifen.modifysbapp.applist.AppEntry;
import com.norrifen.modifysbapp.appuninstalls.AppInfo;
import com.norrifen.modifysbapp.appuninstalls.AppUnInstallManagerActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.KeyValueBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.x;

/**
 * 应用包工具：安装、打开、是否已安装、已安装应用列表、版本号，以及设备标识的摘要。
 */
public class PackageUtil {

    /** 安装辅助界面（解压 .vqs 包、校验签名），按名字启动 */
    private static final String INSTALL_ACTIVITY = "com.norrifen.modifysbapp.activity.InstallActivity";

    /**
     * 启动时调用：建好下载目录
     */
    public static void init() {
        new File(AppConstants.downloadDir).mkdirs();
    }

    /* ---------------- 安装 ---------------- */

    /**
     * 安装一个下载好的文件。checkSignature 为 true 时交给 InstallActivity 先比对已安装应用的签名（"d2"），
     * .vqs 包交给 InstallActivity 解压后安装（"d1"），普通 apk 直接打开系统安装器。
     */
    public static void installDownload(Context context, DownloadInfo info, boolean checkSignature) {
        if (info == null || ValidationUtils.isEmptyValue(info.getFileSavePath())) {
            return;
        }
        if (checkSignature || info.getFileSavePath().endsWith(".vqs")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), INSTALL_ACTIVITY));
            intent.putExtra(checkSignature ? "d2" : "d1", info);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            installApk(info.getFileSavePath());
        }
    }

    public static void installApk(Context context, DownloadInfo info, boolean checkSignature) {
        installDownload(context, info, checkSignature);
    }

    public static void installApp(Context context, DownloadInfo info, boolean checkSignature) {
        installDownload(context, info, checkSignature);
    }

    public static void installDownload(Context context, DownloadInfo info) {
        installDownload(context, info, false);
    }

    public static void installDownload(DownloadInfo info) {
        installDownload(x.app(), info, false);
    }

    public static void installDownloaded(DownloadInfo info) {
        installDownload(x.app(), info, false);
    }

    /**
     * 已安装则打开，否则安装
     */
    public static void openOrInstall(Context context, DownloadInfo info) {
        if (isPackageInstalled(context.getPackageManager(), info.getPackagename())) {
            openApp(info.getPackagename());
        } else {
            installDownload(context, info, false);
        }
    }

    /**
     * 用系统安装器安装 apk 文件
     */
    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri(new File(path)), "application/vnd.android.package-archive");
        x.app().startActivity(intent);
    }

    /**
     * 交给安装器的文件地址：7.0 起 file:// 不能出应用，经 FileProvider 给出
     */
    public static Uri apkUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(x.app(), x.app().getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 打开应用；没有启动界面的包不做处理
     */
    public static void openApp(String packageName) {
        Intent intent = x.app().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            x.app().startActivity(intent);
        }
    }

    public static void launchApp(String packageName) {
        openApp(packageName);
    }

    /* ---------------- 是否已安装 ---------------- */

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName) {
        if (ValidationUtils.isEmptyValue(packageName)) {
            return null;
        }
        try {
            return pm.getPackageInfo(packageName.trim(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo findInstalledPackage(PackageManager pm, String packageName) {
        return getPackageInfo(pm, packageName);
    }

    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        return getPackageInfo(pm, packageName) != null;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return isPackageInstalled(context.getPackageManager(), packageName);
    }

    public static boolean isInstalled(PackageManager pm, String packageName) {
        return isPackageInstalled(pm, packageName);
    }

    public static boolean isInstalled(String packageName, Context context) {
        return isPackageInstalled(context.getPackageManager(), packageName);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        return isPackageInstalled(context.getPackageManager(), packageName);
    }

    /* ---------------- 版本 ---------------- */

    /**
     * 已安装应用的 versionName，未安装时为 null
     */
    public static String getInstalledVersionName(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfo(pm, packageName);
        return info == null ? null : info.versionName;
    }

    public static String getVersionName(PackageManager pm, String packageName) {
        return getInstalledVersionName(pm, packageName);
    }

    public static String getInstalledVersion(PackageManager pm, String packageName) {
        return getInstalledVersionName(pm, packageName);
    }

    public static String getAppVersion(PackageManager pm, String packageName) {
        return getInstalledVersionName(pm, packageName);
    }

    /**
     * 已安装应用的 versionCode，未安装时为 0
     */
    public static int getVersionCode(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfo(pm, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /* ---------------- 已安装应用列表 ---------------- */

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * 用户安装的应用（不含系统应用）
     */
    private static List<PackageInfo> getUserPackages(Context context) {
        List<PackageInfo> user = new ArrayList<PackageInfo>();
        for (PackageInfo info : getInstalledPackages(context)) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                user.add(info);
            }
        }
        return user;
    }

    /**
     * 用户应用的名称、版本、路径等；大小由系统稍后回调写入（AppUnInstallManagerActivity.queryPackageSize）
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (PackageInfo info : getUserPackages(context)) {
            AppInfo app = new AppInfo();
            app.setPackageName(info.packageName);
            app.setAppName(String.valueOf(info.applicationInfo.loadLabel(pm)));
            app.setVersionName(info.versionName);
            app.setVersionCode(info.versionCode);
            app.setApkPath(info.applicationInfo.sourceDir);
            app.setSourceDir(info.applicationInfo.sourceDir);
            app.setFlags(info.applicationInfo.flags);
            app.setTargetSdk(info.applicationInfo.targetSdkVersion);
            try {
                AppUnInstallManagerActivity.queryPackageSize(app, info.packageName, context, apps, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            apps.add(app);
        }
        return apps;
    }

    public static List<AppInfo> getInstalledAppInfos(Context context) {
        return getInstalledApps(context);
    }

    public static List<AppEntry> getInstalledAppNames(Context context) {
        List<AppEntry> names = new ArrayList<AppEntry>();
        for (AppInfo app : getInstalledApps(context)) {
            AppEntry entry = new AppEntry();
            entry.setName(app.getAppName());
            entry.setPackageName(app.getPackageName());
            names.add(entry);
        }
        return names;
    }

    /**
     * 用户应用的包名和版本号
     */
    public static List<KeyValueBean> getInstalledAppVersions(Context context) {
        List<KeyValueBean> versions = new ArrayList<KeyValueBean>();
        for (PackageInfo info : getUserPackages(context)) {
            versions.add(new KeyValueBean(info.packageName, info.versionName));
        }
        return versions;
    }

    /**
     * 所有已安装应用的包名（清理时跳过这些应用的数据目录）
     */
    public static List<String> getExcludedNames(Context context) {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : getInstalledPackages(context)) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * 清空应用在外部存储上的缓存目录
     */
    public static void clearCache(String packageName) {
        FileUtils.deleteContents(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + packageName + "/cache");
    }

    /**
     * 下标 1 是渠道号
     */
    public static List<String> getChannelInfo(Context context) {
        return Arrays.asList(context.getPackageName(), AppConstants.channelId);
    }

    /* ---------------- 其他 ---------------- */

    public static boolean isRooted() {
        return RootChecker.isRooted();
    }

    public static boolean isRoot() {
        return isRooted();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 设备标识的摘要：UTF-8 字节的 MD5，32 位小写十六进制
     */
    public static String md5(String text) {
        return HashUtils.md5Hex(text);
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String hashString(String text) {
        return md5(text);
    }

    public static String encode(String text) {
        return md5(text);
    }

    public static String encodeString(String text) {
        return md5(text);
    }

    public static String encodeHex(String text) {
        return md5(text);
    }

    public static String encodeFirst(String text) {
        return md5(text);
    }

    public static String encodeSecond(String text) {
        return md5(text);
    }

    public static String encrypt(String text) {
        return md5(text);
    }
}
