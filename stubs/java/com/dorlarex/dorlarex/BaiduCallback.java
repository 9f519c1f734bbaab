/*
 * Part of the stand-in for the Baidu app-store API wrapper (com.dorlarex.dorlarex; Baidu's app-
 * store server can't be had): the answer to one call, on the main thread.
 */
package com.dorlarex.dorlarex;

public abstract class BaiduCallback {
    /** The API's JSON ({"statuscode":0,"result":...}), or for a signed URL the URL itself. */
    public abstract void onSuccess(String result);

    /** The call failed; callers that name this onError get it there. */
    public void onFailure(String error) {
        onError(error);
    }

    public void onError(String error) {
    }
}
