/*
 * Stand-in for DCloud's IWebview (H5 app runtime, not served by any registry): one page made by
 * SDK.createWebview, shown in an android.webkit.WebView.
 */
package io.dcloud.common.DHInterface;

import android.view.View;
import android.webkit.WebView;

public interface IWebview {

    IFrameView obtainFrameView();

    WebView obtainWebview();

    void onRootViewGlobalLayout(View rootView);
}
