/*
 * Stand-in for the Baidu app-store API wrapper (com.dorlarex.dorlarex; Baidu's app-store server
 * can't be had): the same calls, sent to the replacement server's Baidu endpoint (/api on the
 * app's server address setting), which answers with the JSON of Baidu's API.
 */
package com.dorlarex.dorlarex;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.util.HttpUtil;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class BaiduAppApi {
    private static final String API = "/api";
    private static BaiduAppApi instance;
    private String city = "";

    public static synchronized BaiduAppApi getInstance() {
        if (instance == null) {
            instance = new BaiduAppApi();
        }
        return instance;
    }

    /** The user's city, sent with every call. */
    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    /** One page (0-based) of a board's apps: {"statuscode":0,"result":{"apps":[...]}}. */
    public void fetchBoardDetail(String boardId, BaiduCallback callback, int page) {
        call(callback, "action", "boarddetail", "boardid", boardId, "pn", page);
    }

    /** One page (0-based) of a category's apps, as fetchBoardDetail. */
    public void fetchCategoryApps(String cateId, BaiduCallback callback, int page) {
        call(callback, "action", "category", "cateid", cateId, "pn", page);
    }

    /** One page (0-based) of the apps matching a keyword: "result" holds disp_num and apps. */
    public void searchApps(String keyword, BaiduCallback callback, int pageSize, int page) {
        call(callback, "action", "search", "word", keyword, "rn", pageSize, "pn", page);
    }

    /** One app by package: {"statuscode":0,"result":{"app":{...}}}. */
    public void fetchDetailByPackage(Context context, BaiduCallback callback, String packageName, String from) {
        call(callback, "action", "appdetail", "package", packageName, "from", from);
    }

    public void queryByPackageName(Context context, BaiduCallback callback, String packageName, String from) {
        fetchDetailByPackage(context, callback, packageName, from);
    }

    public void queryAppByPackage(Context context, BaiduCallback callback, String packageName, String from) {
        fetchDetailByPackage(context, callback, packageName, from);
    }

    /** One app by Baidu's docid, as fetchDetailByPackage. */
    public void fetchDetailByDocid(Context context, BaiduCallback callback, String docid, String from) {
        call(callback, "action", "appdetail", "docid", docid, "from", from);
    }

    public void queryByDocid(Context context, BaiduCallback callback, String docid, String from) {
        fetchDetailByDocid(context, callback, docid, from);
    }

    public void queryAppByDocId(Context context, BaiduCallback callback, String docid, String from) {
        fetchDetailByDocid(context, callback, docid, from);
    }

    /** Has the server sign an app's download_url; onSuccess gets the signed URL to download. */
    public void buildSignedUrl(Context context, String url, final BaiduCallback callback) {
        call(new BaiduCallback() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSON.parseObject(result);
                if (json.getIntValue("statuscode") == 0) {
                    callback.onSuccess(json.getJSONObject("result").getString("url"));
                } else {
                    callback.onFailure(json.getString("statusmsg"));
                }
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, "action", "sign", "url", url);
    }

    public void resolveDownloadUrl(Context context, String url, BaiduCallback callback) {
        buildSignedUrl(context, url, callback);
    }

    /**
     * Calls an API URL the API handed out (such as an app's dl_callback); whatever host it names,
     * it goes to the server address setting.
     */
    public void fetchSignedRequest(Context context, BaiduCallback callback, String url) {
        Uri uri = Uri.parse(url);
        send(uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery()), null, callback);
    }

    private void call(BaiduCallback callback, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        params.put("city", city);
        send(API, params, callback);
    }

    private static void send(String path, Map<String, Object> params, final BaiduCallback callback) {
        HttpUtil.get(path, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // a throw inside the caller's own onSuccess is not a failed call
                if (!isOnCallback) {
                    callback.onFailure(String.valueOf(ex));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onFailure("cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
