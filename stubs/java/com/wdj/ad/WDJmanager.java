/*
 * Stand-in for the Wandoujia ad/search SDK (com.wdj.ad; its server can't be had). Ads are an ad
 * service: getAds answers no ads. Search goes to the replacement server (/wdj/search on the app's
 * server address setting), which answers a JSON array of apps; download URLs are tagged with where
 * the download came from (an ad list or a search) and whether the user tapped it ("1") or the list
 * was only built ("0").
 */
package com.wdj.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norrifen.modifysbapp.util.HttpUtil;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class WDJmanager {
    private static final WDJmanager INSTANCE = new WDJmanager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static WDJmanager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** No ads: an empty array, on the main thread as an answer would come. */
    public void getAds(final HttpCallBackInterface callback, int page, int count) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("[]");
            }
        });
    }

    public void search(String keyword, final HttpCallBackInterface callback) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        HttpUtil.get("/wdj/search", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // a throw inside the caller's own onSuccess is not a failed search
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

    /** An ad list's download URL, tagged with the tap flag. */
    public String getDownUrl(String url, String clicked) {
        return tag(url, "ad", clicked);
    }

    /** A search result's download URL, tagged with the tap flag. */
    public String getSearchDownUrl(String url, String clicked) {
        return tag(url, "search", clicked);
    }

    private static String tag(String url, String from, String clicked) {
        if (url == null) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + "from=" + from + "&click=" + clicked;
    }
}
