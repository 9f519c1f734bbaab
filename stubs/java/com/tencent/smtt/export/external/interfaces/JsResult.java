/*
 * Stand-in for Tencent X5's JsResult (outside web SDK, not served by any registry): the answer to
 * a page's alert or confirm, handed on to android.webkit.JsResult.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {

    void confirm();

    void cancel();
}
