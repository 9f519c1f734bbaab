/*
 * Builds JSON reports of the installed apps and posts them to two server endpoints, one for how
 * many apps can be updated and one for how many are listed as crackable. reportCounts gets the
 * version list and the name list through PackageUtil and turns each into a JSON array with
 * versionsToJson or namesToJson. It posts each array with the app version and channel constants.
 * Each response's data field is parsed into AppInfo items, and the item count and the raw response
 * are saved in PrefsUtils under keys that belong to that request.
 */
package com.norrifen.modifysbapp.applist;

import android.content.Context;

import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.KeyValueBean;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取安装应用的版本名与包名 生成json
 *
 */
public class AppReporter {
    /**
     * 将list<keyvalue> 转换成json
     */
    public static String versionsToJson(List<KeyValueBean> list) {
        // Only JSONException is caught here. A null list fails at list.size() and the error leaves
        // the method; an empty list gives "[]".
        try {
            JSONArray reportData = new JSONArray();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                KeyValueBean entry = list.get(i);
                JSONObject aApp = new JSONObject();
                // Each bean's value becomes "version" and its key becomes "packagename". A bean
                // with key a.b and value 1.0 gives one object holding version 1.0 and packagename
                // a.b.
                aApp.put("version", entry.getValue());
                aApp.put("packagename", entry.getKey());
                reportData.put(aApp);
            }
            return reportData.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, and callers then put null into the request map as
        // param.
        return null;
    }

    /**
     * 获得用户上传 已安装的app信息 (版本名与包名)
     */
    public static String installedVersionsJson(Context context) {

        List<KeyValueBean> list = PackageUtil.getInstalledAppVersions(context);

        return versionsToJson(list);

    }
    /**
     * 从在线数据库获得可破解和可更新的app数量
     */
    public static void reportCounts(Context context) {

        /**
         * 从在线数据数据库获得可更新应用的数量
         */
        String json = installedVersionsJson(context);
        // Both lists are built before either request, so the name JSON is ready when the second
        // request is made.
        String namesJson = installedNamesJson(context);

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("param", json);
        map.put("version", AppConstants.appVersion);
        map.put("qudao", AppConstants.channelId);


        // onSuccess receives the raw response string and stores the count and the response. Any
        // exception while parsing or counting goes to the catch.
        HttpUtils.request(AppConstants.updateCountPath, map, new LoadErrorCallback<String>(context, null) {

            @Override
            public void onSuccess(String result) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
                            .parseObject(result);
                    List<AppInfo> jsonArray = com.alibaba.fastjson.JSONArray
                            .parseArray(jsonObject
                                    .getString("data"), AppInfo.class);
                    PrefsUtils.putInt("updataCount", jsonArray.size());

                    PrefsUtils.putString("updataCountData", result);

                } catch (Exception e) {
                    // On failure only the count is reset to 0; updataCountData keeps whatever an
                    // earlier successful response stored.
                    PrefsUtils.putInt("updataCount", 0);
                }
            }


        });

        /**
         * 从在线数据数据库获得可破解应用的数量
         */
        Map<String, Object> crackParams = new HashMap<String, Object>();


        // The parameters have the same shape as in the update request, but param carries the
        // name-and-package array instead of versions.
        crackParams.put("param", namesJson);
        crackParams.put("version", AppConstants.appVersion);
        crackParams.put("qudao", AppConstants.channelId);
        HttpUtils.request(AppConstants.canCrackPath, crackParams, new
                LoadErrorCallback<String>(context, null) {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba
                                    .fastjson
                                    .JSONObject
                                            .parseObject(result);
                            List<AppInfo> jsonArray = com
                                    .alibaba.fastjson
                                    .JSONArray
                                    .parseArray(jsonObject
                                            .getString("data"), AppInfo.class);
                            PrefsUtils.putInt("crackCount", jsonArray.size());
                            PrefsUtils.putString("crackCountData", result);
                        } catch (Exception e) {
                            // As with the update count, crackCountData is left unchanged when
                            // parsing fails.
                            PrefsUtils.putInt("crackCount", 0);
                        }


                    }


                });


    }
    /**
     * Works like versionsToJson but writes the name and package fields, and behaves the same on a
     * null list or a JSONException.
     */
    public static String namesToJson(List<AppEntry> list) {
        try {
            JSONArray reportData = new JSONArray();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                AppEntry entry = list.get(i);
                JSONObject aApp = new JSONObject();
                aApp.put("name", entry.getName());
                aApp.put("packagename", entry.getPackageName());
                reportData.put(aApp);
            }
            return reportData.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得用户上传 已安装的app信息 (名称与包名)
     */
    public static String installedNamesJson(Context context) {

        List<AppEntry> list = PackageUtil.getInstalledAppNames(context);

        return namesToJson(list);

    }

}
