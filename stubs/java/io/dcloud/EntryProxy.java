/*
 * Stand-in for DCloud's EntryProxy (the H5 app runtime, a host program that no registry serves, so
 * it is not rebuilt). onCreate readies the core and ends its start at once (onCoreReady, then
 * onCoreInitEnd, where the app makes its page with SDK.createWebview). The activity's events are
 * handed on to the WebViews in the activity's window: pause and resume, Back goes back in a page's
 * history while it can, and onStop tells the listener and destroys them.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class EntryProxy {

    private final ICore.ICoreStatusListener listener;
    private final ICore core = new ICore() {
    };

    private EntryProxy(ICore.ICoreStatusListener listener) {
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(listener);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, Object extra) {
        listener.onCoreReady(core);
        listener.onCoreInitEnd(core);
    }

    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        if (type == ISysEventListener.SysEventType.onKeyDown
                && (Integer) ((Object[]) args)[0] == KeyEvent.KEYCODE_BACK) {
            for (WebView view : webViews(activity)) {
                if (view.canGoBack()) {
                    view.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    public void onPause(Activity activity) {
        for (WebView view : webViews(activity)) {
            view.onPause();
        }
    }

    public void onResume(Activity activity) {
        for (WebView view : webViews(activity)) {
            view.onResume();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // the page keeps running; a new intent starts no other app here
    }

    public void onStop(Activity activity) {
        listener.onCoreStop();
        for (WebView view : webViews(activity)) {
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
        }
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
        // the WebViews lay themselves out again
    }

    private static List<WebView> webViews(Activity activity) {
        List<WebView> found = new ArrayList<WebView>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }
}
