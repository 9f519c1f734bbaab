/*
 * Part of the stand-in for the Baidu app-store API wrapper: the wrapper's short names (b.a() = the
 * API, b(...) = detail by docid, a(...) = signed download URL), with c callbacks; each hands on to
 * BaiduAppApi.
 */
package com.dorlarex.dorlarex;

import android.content.Context;

public class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public void b(Context context, c callback, String docid, String from) {
        BaiduAppApi.getInstance().fetchDetailByDocid(context, callbackOf(callback), docid, from);
    }

    public void a(Context context, String url, c callback) {
        BaiduAppApi.getInstance().buildSignedUrl(context, url, callbackOf(callback));
    }

    private static BaiduCallback callbackOf(final c callback) {
        return new BaiduCallback() {
            @Override
            public void onSuccess(String result) {
                callback.a(result);
            }

            @Override
            public void onFailure(String error) {
                callback.b(error);
            }
        };
    }
}
