/*
 * Base screen that puts subclass content under a shared header. onCreate sets up the status bar,
 * inflates banner_activity_base and finds the content frame, header and progress bar. It refreshes
 * the header once and registers a receiver that refreshes it again on each AppConstants.downAppTag
 * broadcast; onDestroy unregisters that receiver. Subclasses add their views with addContentLayout
 * or setBaseContextView and restyle the header through the setHead and setTitle helpers. Each of
 * those helpers does nothing while headView is null.
 */
package com.norrifen.modifysbapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.appcontent.CustomContentProgresBar;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.OtherHeadViewLayout;
import com.umeng.analytics.MobclickAgent;

public class BannerBaseActivity extends FragmentActivity {
    private FrameLayout contentFrame;
    private OtherHeadViewLayout headView;
    private HeadRefreshReceiver receiver;
    /**
     * Package-private, so subclasses in this package can reach the progress bar found in onCreate.
     */
    CustomContentProgresBar progressBar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and status colour are applied before the content view is set.
        setupStatusBar();
        setContentView(R.layout.banner_activity_base);
        contentFrame = (FrameLayout)ViewUtil.findActivityView(this,R.id.banner_activity_framelayout);
        headView = (OtherHeadViewLayout)ViewUtil.findActivityView(this,R.id.banner_main_top);
        progressBar = (CustomContentProgresBar)ViewUtil.findActivityView(this,R.id.down_progresBar);
        headView.setActivity(this);
        setHeadStyle(View.VISIBLE);
        // This first refresh shows the current header state before any broadcast arrives.
        headView.getOtherHeadViewLayout().refresh();
        receiver = new HeadRefreshReceiver();
        ReceiverUtils.registerActions(this,receiver,AppConstants.downAppTag);
    }

    private void setupStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip the
        // flag.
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
            // OR sets only the translucent bit, and the AND with its complement below clears only
            // that bit, so other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed params must be passed back to the window for the flag change to apply.
        window.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        // Analytics failures are swallowed so that super.onResume always runs.
        try {
            MobclickAgent.onResume(this);
        }catch (Throwable t){

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try{
            MobclickAgent.onPause(this);
        }catch (Throwable t){}
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the same receiver instance is removed here.
        ReceiverUtils.unregister(this,receiver);
        super.onDestroy();
    }

    public void setTitleText(String title){
        if (headView != null){
            // title must not be null, because trim() is called on it. Leading and trailing spaces
            // are removed.
            headView.setTitleText(title.trim());
        }
    }

    public void setHeadIconBackground(boolean isTheme){
        if (headView != null){
            headView.setIconBackground(isTheme);
        }
    }
    public void setHeadStyle(int style){
        if (headView != null){
            headView.setStyle(style);
        }
    }
    public void setTitleRes(int res){
        if (headView != null){
            // The resource string is trimmed the same way setTitleText trims its argument.
            headView.setTitleText(getResources().getString(res).trim());
        }
    }

    public void resetHead(){
        if (headView != null){
            headView.reset();
        }
    }
    public void addContentLayout(int resId){
        // Inflating with a null parent drops the layout root's own layout params; the MATCH_PARENT
        // params below replace them.
        View v = getLayoutInflater().inflate(resId,null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // Each call adds another child on top of the frame rather than replacing what is there.
        contentFrame.addView(v,params);
    }

    public void setBaseContextView(View v){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        contentFrame.addView(v,params);
    }

    public void setHeadBackgroundColor(int color){
        if (headView != null){
            headView.setBackgroundColor(color);
        }
    }
    /**关闭Activity请求操作方法*/
    private void closeActivity() {
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press finishes the activity; repeat events from a
        // held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            closeActivity();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }


    /**
     * Inner class, so it holds the activity and can reach headView directly.
     */
    class HeadRefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the download action refreshes the header; an intent with any other action is
            // ignored.
            if (intent.getAction().equals(AppConstants.downAppTag)){
                headView.getOtherHeadViewLayout().refresh();
            }
        }
    }

}
