package com.norrifen.modifysbapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.util.NetworkUtil;
import com.norrifen.modifysbapp.util.ToastUtils;

/**
 * 网络变化（CONNECTIVITY_ACTION，由 BaseActivity 注册）：断网时提示。
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration tells of no change, so it is not shown.
        if (!isInitialStickyBroadcast() && !NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getString(R.string.no_network));
        }
    }
}
