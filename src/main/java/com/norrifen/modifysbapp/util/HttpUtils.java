package com.norrifen.modifysbapp.util;

import com.norrifen.modifysbapp.callback.BaseCallback;

import org.xutils.common.Callback;

import java.io.File;
import java.util.Map;

/**
 * The same helper as {@link HttpUtil}, under the names some screens call.
 */
public class HttpUtils {

    public static void post(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        HttpUtil.post(path, params, callback);
    }

    public static void get(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        HttpUtil.get(path, params, callback);
    }

    public static void request(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        HttpUtil.request(path, params, callback);
    }

    public static void postRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        HttpUtil.post(path, params, callback);
    }

    public static void sendRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        HttpUtil.post(path, params, callback);
    }

    public static void postAsync(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        HttpUtil.post(path, params, callback);
    }

    public static void getRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        HttpUtil.get(path, params, callback);
    }

    public static void requestWithBaseCallback(String path, Map<String, ?> params, BaseCallback<String> callback) {
        HttpUtil.post(path, params, callback);
    }

    public static void uploadFiles(String path, Map<String, String> params, Map<String, File> files,
                                   Callback.CommonCallback<String> callback) {
        HttpUtil.uploadFiles(path, params, files, callback);
    }

    public static void download(String url, String savePath, Callback.CommonCallback<File> callback) {
        HttpUtil.download(url, savePath, callback);
    }
}
