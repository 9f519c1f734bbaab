/*
 * Abstract base for screens that report analytics and react to connectivity changes. onCreate
 * makes the status bar translucent and coloured and registers a NetworkReceiver for connectivity
 * broadcasts, and onDestroy unregisters the same instance. Subclasses implement initViews and
 * loadData and call them from their own onCreate after setting their layout. The soft keyboard is
 * hidden when the user leaves the screen through a user action such as Home.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.receiver.NetworkReceiver;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * One receiver per activity instance; the same object is registered in onCreate and
     * unregistered in onDestroy.
     */
    NetworkReceiver networkReceiver = new NetworkReceiver();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver,filter);
    }

    /**
     * Subclasses call this after setContentView, because it looks up views in that layout.
     */
    public abstract void initViews();

    public abstract void loadData();

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            MobclickAgent.onResume(this);
        }catch (Throwable t){}
        super.onResume();
    }

    @Override
    protected void onPause() {
        try{
            MobclickAgent.onPause(this);
        }catch (Throwable t){}
        super.onPause();
    }
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setTranslucent(true);
        statusBarHelper.setStatusColor(R.color.red_home);
    }


    private void setTranslucentFlag(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            // onUserLeaveHint fires when the user sends the activity to the background; any
            // exception here is only printed, so leaving is never blocked.
            hideKeyboard(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onUserLeaveHint();
    }
    public void hideKeyboard(Context mContext) {
        // A non-Activity context throws ClassCastException here, while null passes the cast and
        // returns at the check below.
        Activity mActivity = (Activity)mContext;
        if (mActivity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus; the focused view supplies the window
        // token that hideSoftInputFromWindow needs.
        if (imm.isActive() && mActivity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }
}
