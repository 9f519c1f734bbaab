/*
 * Answers emptiness checks for values and lists, a refresh timer kept in preferences, and version
 * comparisons between a remote AppInfo and an installed package or APK file. The value checks
 * treat null, "" and the text "null" as empty, the list checks look only at size, and the aliases
 * just forward to them. The version helpers lead to isVersionGreater, which strips punctuation and
 * letters and compares the dotted numbers part by part.
 */
package com.norrifen.modifysbapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norrifen.modifysbapp.model.AppInfo;

import java.util.List;

public class ValidationUtils {



    public static boolean isEmptyValue(Object value) {

        // Null, "" and the exact text "null" are empty; String.valueOf goes through the object's
        // toString, so any object can be tested.
        boolean isEmpty = true;

        if (value != null) {

            try {
                String v = String.valueOf(value);

                if (!v.equals("null") && !v.equals("")) {
                    isEmpty = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isEmpty;
    }


    public static boolean isNotEmptyValue(Object value) {

        boolean isEmpty = false;

        if (value != null) {

            try {
                // Only this check trims: "  " and " null " fail it and also fail isEmptyValue,
                // which compares untrimmed text, so whitespace-only text is neither empty nor
                // non-empty.
                String v = String.valueOf(value).trim();

                if (!v.equals("")
                        && !v.equals("null")) {
                    isEmpty = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isEmpty;
    }


    public static <T> boolean isNonEmptyList(List<T> list) {

        boolean isNotEmpty = false;

        if (list != null) {
            try {
                if (list.size() > 0) {
                    isNotEmpty = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isNotEmpty;
    }

    /**
     * isEmpty, isNotEmpty, hasItems and isEmptyObject are the checks above under the names other
     * callers use: a list by its size, any other value by its text.
     */
    public static boolean isEmpty(Object value) {
        return isEmptyValue(value);
    }

    public static <T> boolean isEmpty(List<T> list) {
        return !isNonEmptyList(list);
    }

    public static boolean isNotEmpty(Object value) {
        return isNotEmptyValue(value);
    }

    public static <T> boolean isNotEmpty(List<T> list) {
        return isNonEmptyList(list);
    }

    public static <T> boolean hasItems(List<T> list) {
        return isNonEmptyList(list);
    }

    public static <T> boolean isEmptyObject(List<T> list) {
        return !isNonEmptyList(list);
    }

    public static boolean isRefreshDue(int hours) {

        Long lastReqTime = PrefsUtils.getLong("lastReq");

        // True when more than the given hours have passed since the stored time, and only then is
        // the time rewritten, so each true result starts a new window; hours=2 means 7,200,000 ms,
        // and the product is an int, so hours above 596 overflow.
        if (System.currentTimeMillis() - lastReqTime > (3600000 * hours)) {

            //写时间
            PrefsUtils.putLong2("lastReq", System.currentTimeMillis());

            return true;
        }

        return false;
    }

    /**
     *  检查版本,比较应用的版本是否比本地已安装的新
     */
    public static boolean isUpdateAvailable(AppInfo appInfo,Context mContext){
        // Both the remote version and the installed versionName must be non-empty; if either is
        // missing or empty, the result is false.
        if(!isEmptyValue(appInfo.getVersion())){
            String g = PackageUtil.getInstalledVersionName(mContext.getPackageManager(), appInfo.getPackName());
            if(!isEmptyValue(g)){
            if(isVersionGreater(appInfo.getVersion() , g)){
                return true;
            }
        }
    }
        return false;
    }

    /**
     *  判断本地apk文件是否为该应用的版本
     */
    public static boolean isVersionInstalled(String packageName , Context mContext , AppInfo appInfo){
        // packageName is used as an archive file path; the result is true only when that APK's
        // versionName equals appInfo's version exactly.
        if(!ValidationUtils.isEmptyValue(packageName) ){
        String version = appInfo.getVersion();
        if(!ValidationUtils.isEmptyValue(version) && version.equals(getArchiveVersionName(mContext,packageName))){
            return true;
        }
    }
        return false;
    }

    /**
     *  获取本地apk安装文件版本号
     */
    public static String  getArchiveVersionName(Context mContext,String archiveFilePath){
        // Null when the file cannot be parsed as a package.
        PackageInfo archiveInfo = mContext.getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        String unInstalledVersion = archiveInfo == null ? null : archiveInfo.versionName;
        return unInstalledVersion;
    }

    public static boolean hasNewerVersion(AppInfo appInfo,Context mContext){

        // Two checks run in turn, first on getVersion and then on getNewVersion, and either can
        // return true. When getIsBaiduApp is "y", getIsTencentApp is "1" or getApkid is "wandou",
        // both compare getVersionName instead, so the checked field only decides whether the
        // comparison runs.
        if(!ValidationUtils.isEmptyValue(appInfo.getVersion())){
            String g = PackageUtil.getInstalledVersionName(mContext.getPackageManager(), appInfo.getPackName());
            if(!ValidationUtils.isEmptyValue(g)){

                // 百度、腾讯、豌豆荚的应用比较versionName
                if("y".equals(appInfo.getIsBaiduApp()) || "1".equals(appInfo.getIsTencentApp()) || "wandou".equals(appInfo.getApkid())){
                    if(isVersionGreater(appInfo.getVersionName() , g)){
                        return true;
                    }
                }else{
                    if(isVersionGreater(appInfo.getVersion() , g)){
                        return true;
                    }
                }

    }

        }
        if(!ValidationUtils.isEmptyValue(appInfo.getNewVersion())){
            String g = PackageUtil.getInstalledVersionName(mContext.getPackageManager(), appInfo.getPackName());
            if(!ValidationUtils.isEmptyValue(g)){

                // 百度、腾讯、豌豆荚的应用比较versionName
                if("y".equals(appInfo.getIsBaiduApp()) || "1".equals(appInfo.getIsTencentApp()) || "wandou".equals(appInfo.getApkid())){
                    if(isVersionGreater(appInfo.getVersionName() , g)){
                        return true;
                    }
                }else{
                    if(isVersionGreater(appInfo.getNewVersion() , g)){
                        return true;
                    }
                }
            }

        }


        return false;
    }

    /**
     *  判断v1与v2的大小
     *  格式注意:例如：1.4.0  0.0.0.1 点之间的都是0-9范围内的数字
     */
    public static Boolean isVersionGreater(String v1, String v2) {

        // Listed punctuation is removed, then ASCII letters, and the rest is split on dots, so
        // "v1.4.1" against "1.4.0" compares 1,4,1 with 1,4,0 and returns true at the third part.
        String v_1 = v1.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "");
        String v_2 = v2.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]", "");

        String n_1 = v_1.replaceAll("[a-zA-Z]", "");
        String n_2 = v_2.replaceAll("[a-zA-Z]", "");

        String[] n1s = n_1.split("\\.");
        String[] n2s = n_2.split("\\.");
        // With unequal part counts only v1's parts are walked: "1.4" against "1.4.1" ties and
        // returns false, while "1.4.1" against "1.4" reaches a missing part of v2, throws, and the
        // catch returns true, as it does for a non-numeric part.
        if (n2s.length != n1s.length) {
            for (int i = 0; i < n1s.length; i++) {
                try {

                    String i1 = n1s[i];
                    String i2 = n2s[i];
                    if (Integer.valueOf(i1) > Integer.valueOf(i2)) {
                        return true;
                    } else if (Integer.valueOf(i1) < Integer.valueOf(i2)) {
                        return false;
                    }
                } catch (Exception e) { // 出现异常
                    e.printStackTrace();
                    return true;
                }

            }
            return false;
        } else {
            // Equal counts compare part by part and return false on a full tie; here a non-numeric
            // part throws out of the method.
            for (int i = 0; i < n1s.length; i++) {
                if (Integer.valueOf(n1s[i]) > Integer.valueOf(n2s[i])) {
                    return true;

                } else if (Integer.valueOf(n1s[i]) < Integer.valueOf(n2s[i])) {
                    return false;
                }
            }
            return false;
        }
    }
}
