/*
 * Adapts xUtils CommonCallback with no-op finish and cancel handlers, leaving subclasses only
 * onSuccess and onError to supply.
 */
package com.norrifen.modifysbapp.callback;

import org.xutils.common.Callback;

public abstract class BaseCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    @Override
    public void onFinished() {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }
}
