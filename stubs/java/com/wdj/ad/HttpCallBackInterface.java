/*
 * Part of the stand-in for the Wandoujia ad/search SDK (com.wdj.ad; its server can't be had): the
 * answer to one call, on the main thread: a JSON array of apps, or why it failed.
 */
package com.wdj.ad;

public interface HttpCallBackInterface {
    void onSuccess(String jsonArray);

    void onFailure(String error);
}
