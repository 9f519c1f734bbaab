package com.norrifen.modifysbapp.util;

import com.norrifen.modifysbapp.config.AppConstants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * The app's HTTP helper, on xUtils 3. Every request is asynchronous and its callback runs on the
 * main thread. A relative path gets the server address ({@link AppConstants#apiHost}) in front;
 * an absolute URL is used as it is. Parameter values are sent as text, a {@link File} value as a
 * multipart upload.
 */
public class HttpUtil {

    /** The full URL of a path: the server address in front of a relative path. */
    public static String toUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return AppConstants.apiHost + path;
    }

    private static RequestParams buildParams(String path, Map<String, ?> params, boolean query) {
        RequestParams requestParams = new RequestParams(toUrl(path));
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    requestParams.setMultipart(true);
                    requestParams.addBodyParameter(entry.getKey(), (File) value);
                } else if (query) {
                    requestParams.addQueryStringParameter(entry.getKey(), value == null ? "" : String.valueOf(value));
                } else {
                    requestParams.addBodyParameter(entry.getKey(), value == null ? "" : String.valueOf(value));
                }
            }
        }
        return requestParams;
    }

    /** POSTs the parameters as a form (multipart when a value is a File). */
    public static void post(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        x.http().post(buildParams(path, params, false), callback);
    }

    /** GETs with the parameters in the query string. */
    public static void get(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        x.http().get(buildParams(path, params, true), callback);
    }

    public static void request(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void postRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void sendRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void submit(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void fetch(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void postParams(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void sendCommonRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void sendSimpleRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void sendLoginRequest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void requestSimple(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void requestCommon(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void requestSearch(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void requestSuggest(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void requestExternal(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    public static void requestDirect(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        post(path, params, callback);
    }

    /** Multipart upload: the File values are sent as files. */
    public static void uploadFile(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = buildParams(path, params, false);
        requestParams.setMultipart(true);
        x.http().post(requestParams, callback);
    }

    public static void postMultipart(String path, Map<String, ?> params, Callback.CommonCallback<String> callback) {
        uploadFile(path, params, callback);
    }

    /** Multipart upload of text fields and files. */
    public static void uploadFiles(String path, Map<String, String> params, Map<String, File> files,
                                   Callback.CommonCallback<String> callback) {
        RequestParams requestParams = buildParams(path, params, false);
        requestParams.setMultipart(true);
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().post(requestParams, callback);
    }

    /** Downloads a URL to a file. */
    public static void download(String url, String savePath, Callback.CommonCallback<File> callback) {
        RequestParams requestParams = new RequestParams(toUrl(url));
        requestParams.setSaveFilePath(savePath);
        requestParams.setAutoRename(false);
        x.http().get(requestParams, callback);
    }

    /**
     * Asks the server for a video's stream URL. Synchronous: call it off the main thread.
     * Returns null when the request fails.
     */
    public static String getVideoUrl(String ppId, String t, String k) {
        RequestParams requestParams = new RequestParams(toUrl(AppConstants.videoUrlPath));
        requestParams.addQueryStringParameter("pp_id", ppId);
        requestParams.addQueryStringParameter("t", t);
        requestParams.addQueryStringParameter("k", k);
        try {
            return x.http().getSync(requestParams, String.class);
        } catch (Throwable throwable) {
            LogUtil.log("HttpUtil", "getVideoUrl: " + throwable);
            return null;
        }
    }
}
