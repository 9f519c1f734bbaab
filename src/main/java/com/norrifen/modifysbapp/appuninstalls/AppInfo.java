/*
 * Holds one installed app's details for the uninstall list, filled through setters and read by the
 * row holder and the adapters. Besides package metadata, it carries two UI flags, uninstalling and
 * selected, both false at creation. The row holder and the activity flip these flags to drive the
 * button label and the check icon, and the adapter's select-all sets selected on every row.
 */
package com.norrifen.modifysbapp.appuninstalls;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String packageName;
    private int versionCode;
    private String versionName;
    private int targetSdk;
    private String apkPath;
    private String sourceDir;
    private String appName;
    private int flags;
    /**
     * Bytes shown in the row. queryPackageSize writes cache + data + code size here, and the value
     * stays 0 until something sets it.
     */
    private long size;
    /**
     * May be null, in which case the row holder loads an icon from apkPath instead.
     */
    private Drawable icon;

    /** 是否正在卸载 */
    private boolean uninstalling = false;
    /** 是否被批量卸载选中 */
    private boolean selected = false;

    /**
     * True while an uninstall started from this row is running. The row's button checks it to
     * ignore repeated taps.
     */
    public boolean isUninstalling() {
        return uninstalling;
    }

    public void setUninstalling(boolean uninstalling) {
        this.uninstalling = uninstalling;
    }

    /**
     * The row tap keeps this flag in step with the shared selectedPackages list, but
     * AppUninstallAdapter.setAllSelected changes only this flag.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getTargetSdk() {
        return targetSdk;
    }

    public void setTargetSdk(int targetSdk) {
        this.targetSdk = targetSdk;
    }

}
