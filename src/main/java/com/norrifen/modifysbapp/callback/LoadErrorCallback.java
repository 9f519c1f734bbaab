/*
 * Reacts to a failed xUtils request by revealing a supplied error layout and choosing its error
 * type from current network availability; success, cancel and finish do nothing.
 */
package com.norrifen.modifysbapp.callback;

import android.content.Context;
import android.view.View;

import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import org.xutils.common.Callback;

/**
 * 加载错误处理
 */
public class LoadErrorCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    private LoadDataErrorLayout errorLayout;
    private Context context;

    public LoadErrorCallback() {
    }

    public LoadErrorCallback(Context context, LoadDataErrorLayout errorLayout) {
        this.errorLayout = errorLayout;
        this.context = context;
    }

    @Override
    public void onSuccess(ResultType result) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // A callback built with the no-argument constructor has no layout, so its errors are
        // silently ignored.
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            // The error type depends on connectivity at failure time: a reachable network gives 2,
            // none gives 1.
            if (NetworkUtil.isNetworkAvailable(context)) {
                errorLayout.setErrorType(2);
            } else {
                errorLayout.setErrorType(1);
            }
        }

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }
}
