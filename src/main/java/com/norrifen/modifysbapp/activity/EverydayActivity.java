/*
 * Daily task screen. loadTaskStatus posts the stored uid, and on "error" 0 stores one status
 * string per task; showTaskStatus then turns finished tasks grey and labels them "已完成". Task
 * buttons open other screens, while the share task opens a dialog of platform buttons. share()
 * sends a web link through the Umeng share SDK. A successful share closes the dialog and calls
 * onShareReward, which asks the server for coins and toasts the amount. onActivityResult forwards
 * results to UMShareAPI so platform results reach shareListener.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 每日体验
 * 
 */
public class EverydayActivity extends BannerBaseActivity implements View.OnClickListener{
    String gameStartStatus;


    private TextView shareTaskView;
    private TextView signInView;
    private TextView installView;
    private TextView openView;
    private TextView searchView;
    private TextView downloadView;

    private TextView shareQqView, shareWeixinView, shareQzoneView,shareWeixinCircleView,shareBackView;
    /**
     * Maps each dialog button to its share platform.
     */
    SHARE_MEDIA qqMedia =SHARE_MEDIA.QQ,qzoneMedia = SHARE_MEDIA.QZONE,weixinMedia =SHARE_MEDIA.WEIXIN,/** 微信朋友圈*/
            weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;

    /**
     * Built lazily on the first share tap; firstShare records whether it exists yet. The back and
     * platform buttons live inside this dialog, so it is non-null whenever they are clicked.
     */
    private Dialog shareDialog;
    private View shareDialogView;
    private boolean firstShare = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_everyday_experience);
        setTitleText("每日体验任务");
        resetHead();
        initViews();
        // onResume also calls this, so a fresh launch issues two status requests, and returning
        // from a task screen refreshes the marks.
        loadTaskStatus();
    }

    private void loadTaskStatus() {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userid",PrefsUtils.getString("uid"));
        HttpUtils.post(AppConstants.taskStatusPath, args,new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onError(Throwable e, boolean isOnCallback) {

            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onSuccess(String result) {
                // Only a non-empty reply with error 0 updates the fields; failures and cancels
                // leave the current marks unchanged.
                if (ValidationUtils.isNotEmptyValue(result)) {
                    JSONObject jo = JSONObject.parseObject(result);
                    if (jo.getIntValue("error") == 0) {
                        signInStatus = jo.getString("qiandao");
                        installStatus = jo.getString("install");
                        openStatus = jo.getString("open");
                        searchStatus = jo.getString("search");
                        downloadStatus = jo.getString("down");
                        gameStartStatus = jo.getString("gameStart");
                        showTaskStatus();
                    }
                }
            }
        });
    }

    private void showTaskStatus() {
        // Only the string "1" counts as done. Marks are only ever added, never reverted, and the
        // share task's view is not updated here.
        if("1".equals(signInStatus)) {
            signInView.setText("已完成");
            signInView.setBackgroundColor(getResources().getColor(R.color.black_777777));
        }
        if("1".equals(installStatus)) {
            installView.setText("已完成");
            installView.setBackgroundColor(getResources().getColor(R.color.black_777777));
        }
        if("1".equals(searchStatus)) {
            searchView.setText("已完成");
            searchView.setBackgroundColor(getResources().getColor(R.color.black_777777));
        }
        if("1".equals(openStatus)) {
            openView.setText("已完成");
            openView.setBackgroundColor(getResources().getColor(R.color.black_777777));
        }
        if("1".equals(downloadStatus)) {
            downloadView.setText("已完成");
            downloadView.setBackgroundColor(getResources().getColor(R.color.black_777777));
        }
    }

    private void initViews() {
        // The dialog view is inflated once and reused for every show, so the listeners set here
        // stay attached.
        shareDialogView = ViewUtil.inflateLayout(this, R.layout.share_dialog);
        shareQqView = (TextView) shareDialogView
                .findViewById(R.id.share_to_qq);
        shareQzoneView = (TextView) shareDialogView
                .findViewById(R.id.share_to_qq_zone);
        shareWeixinView = (TextView) shareDialogView
                .findViewById(R.id.share_to_weixin);
        shareWeixinCircleView = (TextView) shareDialogView
                .findViewById(R.id.share_to_weixin_zone);
        shareBackView = (TextView) shareDialogView
                .findViewById(R.id.tv_back_share);
        shareQqView.setOnClickListener(this);
        shareQzoneView.setOnClickListener(this);
        shareWeixinView.setOnClickListener(this);
        shareWeixinCircleView.setOnClickListener(this);
        shareBackView.setOnClickListener(this);
        shareTaskView = ((TextView) findViewById(R.id.task_fenxiang));
        signInView = ((TextView) findViewById(R.id.task_qiandao));
        installView = ((TextView) findViewById(R.id.task_installation)) ;
        openView = ((TextView) findViewById(R.id.task_findgame));
        searchView = ((TextView) findViewById(R.id.task_sousuo));
        downloadView = ((TextView) findViewById(R.id.task_down)) ;
        shareTaskView.setOnClickListener(this);
        signInView.setOnClickListener(this);
        installView.setOnClickListener(this);
        openView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        loadTaskStatus();
        super.onResume();
    }

    /**
     * Null until the first successful status reply, so showTaskStatus leaves every task unmarked
     * until then.
     */
    String signInStatus = null;
    String installStatus = null;
    String openStatus = null;
    String searchStatus = null;
    String downloadStatus = null;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_fenxiang:
                // The first tap builds and shows the dialog through DialogUtils. Later taps
                // dismiss it if it is already showing and then show it again.
                if (firstShare) {
                    shareDialog = DialogUtils
                            .showDialog(this, shareDialogView,
                                    85,
                                    Gravity.CENTER,
                                    false);
                    firstShare = false;
                } else {
                    if (shareDialog.isShowing()) {
                        shareDialog.dismiss();
                    }
                    shareDialog.show();
                }
                break;
            // Only installation and search open screens; the sign-in, find-game and download views
            // have no case, so clicks on them do nothing.
            case R.id.task_installation:
                AppNavigator.startActivity(this, NewGameRankActivity.class);
                break;
            case R.id.task_sousuo:
                AppNavigator.startActivity(this, SearchActivity2.class);
                break;
            case R.id.tv_back_share:
                shareDialog.dismiss();
                break;
            case R.id.share_to_qq:
                share(qqMedia);
                break;
            case R.id.share_to_weixin:
                share(weixinMedia);
                break;
            case R.id.share_to_weixin_zone:
                share(weixinCircleMedia);
                break;
            case R.id.share_to_qq_zone:
                share(qzoneMedia);
                break;

        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result is what lets the share SDK deliver the outcome to shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }


    private void share(SHARE_MEDIA shareMedia){
        // Any exception while building or starting the share is only printed, and the dialog stays
        // open.
        try {
            ShareAction shareAction = new ShareAction(EverydayActivity.this);
            shareAction.setPlatform(shareMedia);
            UMWeb web = new UMWeb("http://www.app-share.example/hb/index.html");
            web.setTitle("邀请好友玩星河盒子");
            web.setThumb(new UMImage(EverydayActivity.this,R.drawable.icon));
            web.setDescription("星河盒子，破解游戏多多，微信红包自动枪，还能赚取Q币哦，一起来玩！");
            shareAction.withMedia(web);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a successful result closes the dialog and asks for the reward; error and cancel
            // leave the dialog open.
            shareDialog.dismiss();
            onShareReward();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
    private void onShareReward() {
        Map<String, Object> args = new HashMap<>();
        // The same fixed id is sent for every share, with the user's stored uid.
        args.put("id", "80103");
        args.put("userid", PrefsUtils.getString("uid"));
        HttpUtils.post(AppConstants.discoverSharePath, args,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jo = JSONObject.parseObject(result);
                            // Only "error" equal to "0" gives a toast. A nonzero amount such as
                            // "10" shows "分享成功金币+10", while an empty or "0" amount shows just
                            // "分享成功".
                            if ("0".equals(jo.getString("error"))) {
                                String amount = jo.getString("amount");
                                if (ValidationUtils.isNotEmptyValue(amount)
                                        && !"0".equals(amount)) {
                                    ToastUtils.showToast(getApplicationContext(),
                                            "分享成功金币+" + amount);
                                } else {
                                    ToastUtils.showToast(getApplicationContext(),
                                            "分享成功");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
