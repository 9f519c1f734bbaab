/*
 * Stand-in for Tencent X5's IX5WebChromeClient (outside web SDK, not served by any registry):
 * only its CustomViewCallback, told when a full-screen custom view is hidden.
 */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
