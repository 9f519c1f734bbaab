/*
 * Runs the rewards centre screen. A main list shows share-type awards under a header view and
 * carries, as its footer, a second list holding all other awards. onCreate sets a transparent
 * status bar, binds the views and posts the user id to the status endpoint. The reply is split by
 * award type into two AwardAdapters, and the returned invite code is saved. Tapping a row opens
 * CentreGiftActivity, an award's invite action opens a share picker that sends the invite link
 * through UMeng, and the use button goes to invite-code entry, phone binding or a game list
 * depending on saved flags.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.AwardAdapter;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.callback.TextReceiver;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AwardInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CentreActivity extends AppCompatActivity implements View.OnClickListener, AwardAdapter.AwardClickListener {

    private FrameLayout topLayout;
    private RelativeLayout headReturnLayout;
    private ListView listView;
    private RelativeLayout giftLayout;
    private Button useButton;
    private AwardAdapter shareAdapter;
    private AwardAdapter giftAdapter;
    private ListView footListView;
    private View footView;
    private View topView;
    /**
     * Stays true until the bind-phone dialog has been built once; after that the same dialog is
     * shown again instead of being rebuilt.
     */
    private boolean firstShow = true;
    /**
     * Null until the first tap that reaches the bind-phone branch.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centre);
        initStatusBar();
        initViews();
        // Runs only on API levels where initStatusBar did not set the translucent flag, so this
        // margin and the translucent layout are never both applied.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            ListViewUtil.setMargins(headReturnLayout, 0, 10, 0, 0);
        }
        // Must follow initViews, because the response callback sets adapters on listView and
        // footListView and registers listeners on them.
        loadAwards();

    }

    private void initViews() {
        topLayout = (FrameLayout) findViewById(R.id.centre_top_layout);
        headReturnLayout = (RelativeLayout) findViewById(R.id.centre_head_return_layou);
        headReturnLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.centre_listview);
        giftLayout = (RelativeLayout) findViewById(R.id.centre_top_gift);
        useButton = (Button) findViewById(R.id.centre_right_now_usebtn);
        useButton.setOnClickListener(this);

        //无论是老用户还是新用户都显示
        if (!PrefsUtils.getBoolean("isover")) {
            if (PrefsUtils.getBoolean("isolduser")) {
                giftLayout.setVisibility(View.VISIBLE);
            } else {
                giftLayout.setVisibility(View.VISIBLE);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes the header view, and getItemAtPosition goes through the
                // header-aware adapter, so position 1 maps to the first award. The header and
                // footer were added as non-selectable, so they never reach this cast.
                AwardInfo info = (AwardInfo) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", info.getAward_id());
                AppNavigator.startActivityWithBundle(CentreActivity.this, CentreGiftActivity.class, bundle);
            }
        });
        // Inflated without a parent. It becomes the footer of listView, so the gift list scrolls
        // inside the main list.
        footView = LayoutInflater.from(this).inflate(R.layout.centre_foot_layout, null, false);
        footListView = (ListView) footView.findViewById(R.id.centre_foot_listview);
        topView = LayoutInflater.from(this).inflate(R.layout.centre_top_layout, null, false);
        // Both extra views are added here, before loadAwards sets an adapter, because ListView on
        // releases before KitKat rejects header and footer views added after setAdapter.
        listView.addHeaderView(topView, null, false);
        listView.addFooterView(footView, null, false);
        footListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AwardInfo info = (AwardInfo) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", info.getAward_id());
                AppNavigator.startActivityWithBundle(CentreActivity.this, CentreGiftActivity.class, bundle);
            }
        });


    }

    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintEnabled(true);
        // A fully transparent ARGB tint, so the content drawn under the translucent status bar
        // stays visible.
        statusBarHelper.setStatusBarTintColor(Color.parseColor("#00000000"));
    }

    @SuppressLint("InlinedApi")
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only this flag is OR-ed in or masked out, which leaves the other window flags unchanged;
        // setAttributes then applies the change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The UMeng SDK needs these results forwarded so that shares returning through an activity
        // result reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.centre_head_return_layou:
                finish();
                break;
            case R.id.centre_right_now_usebtn:
                try {
                    // The branches are checked in this order: the invite dialog only when
                    // "iswrite" is unset and the channel equals "guanwang2"; otherwise phone
                    // binding while "isindinfo" is unset; otherwise the game list. Any exception
                    // is printed and the click does nothing more.
                    if (!PrefsUtils.getBoolean("iswrite") && "guanwang2".equals(StatisticsReporter.getChannel())) {
                        //填写邀请码
                        DialogUtils.createInviteDialog(this, "centre");
                    } else if (!PrefsUtils.getBoolean("isindinfo")) {
                        //获取验证码 填写信息
                        if (firstShow) {
                            // Keeps the Dialog returned by createBindPhoneDialog so that later
                            // taps reuse the same instance.
                            dialog = DialogUtils.createBindPhoneDialog(CentreActivity.this);
                            firstShow = false;
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog.show();
                        }
                    } else {
                        //下载游戏使用首充
                        ToastUtils.showToast(this, "下载以下游戏即可使用首充");
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "变态版");
                        bundle.putString("type", "2");
                        // Opens PojieContentActivity with the title and a type of "2" as extras.
                        AppNavigator.startActivityWithBundle(this, PojieContentActivity.class, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void loadAwards() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtil.post(AppConstants.statusPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.log("getData", result);
                JSONObject obj = JSON.parseObject(result);
                // fastjson's getIntValue returns 0 for a missing key. A reply without "error"
                // therefore counts as success, and one without "invite_code" stores "0".
                int error = obj.getIntValue("error");
                int inviteCode = obj.getIntValue("invite_code");
                if (error == 0) {
                    List<AwardInfo> infos = JSON.parseArray(obj.getString("data"), AwardInfo.class);
                    List<AwardInfo> shareList = new ArrayList<>();
                    List<AwardInfo> giftList = new ArrayList<>();
                    // Only an award_type of exactly "share" goes to the main list; any other
                    // value, including null, goes to the footer list. For example, types [share,
                    // gift, null] give 1 share row and 2 gift rows.
                    for (AwardInfo info : infos) {
                        if ("share".equals(info.getAward_type())) {
                            shareList.add(info);
                        } else {
                            giftList.add(info);
                        }
                    }
                    shareAdapter = new AwardAdapter(CentreActivity.this, shareList);
                    shareAdapter.setListener(CentreActivity.this);
                    listView.setAdapter(shareAdapter);
                    giftAdapter = new AwardAdapter(CentreActivity.this, giftList);
                    footListView.setAdapter(giftAdapter);
                    //此处单独设置礼包list的点击事件监听器
                    giftAdapter.setListener(new AwardAdapter.AwardClickListener() {
                        @Override
                        public void onInviteClick(final AwardInfo info) {
                            DialogUtils.createCentreShareDialog(CentreActivity.this, new TextReceiver() {
                                @Override
                                public void accept(String s) {
                                    // A key the dialog sends that matches no case falls through
                                    // the switch and shares nothing.
                                    switch (s) {
                                        case "qq":
                                            shareAward(qqMedia, info.getAward_icon());
                                            break;
                                        case "wx":
                                            shareAward(weixinMedia, info.getAward_icon());
                                            break;
                                        case "wx_zone":
                                            shareAward(weixinCircleMedia, info.getAward_icon());
                                            break;
                                        case "qzone":
                                            shareAward(qzoneMedia, info.getAward_icon());
                                            break;
                                    }
                                }
                            });
                        }
                    });
                    // Saved as text only when error is 0; for example, an invite_code of 1234 is
                    // stored as "1234".
                    PrefsUtils.putString2("icode", inviteCode + "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    @Override
    public void onInviteClick(final AwardInfo info) {
        //点击项目的邀请 弹出选择分享窗口
        DialogUtils.createCentreShareDialog(CentreActivity.this, new TextReceiver() {
            @Override
            public void accept(String s) {
                switch (s) {
                    case "qq":
                        shareAward(qqMedia, info.getAward_icon());
                        break;
                    case "wx":
                        shareAward(weixinMedia, info.getAward_icon());
                        break;
                    case "wx_zone":
                        shareAward(weixinCircleMedia, info.getAward_icon());
                        break;
                    case "qzone":
                        shareAward(qzoneMedia, info.getAward_icon());
                        break;
                }
            }
        });
    }

    /**
     * These field initializers run while the activity is constructed, so the constants exist
     * before any click can reach shareAward, even though they are declared below their use.
     */
    SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
    SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
    SHARE_MEDIA weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;

    /**
     * Every platform receives the same invite link built from inviteUrl plus the stored uid, the
     * same title and the same thumbnail; only the target platform varies. Exceptions from the SDK
     * are printed and swallowed, so a share that fails to start shows no toast.
     */
    private void shareAward(SHARE_MEDIA media, String categoryUrl) {
        try {
            ShareAction shareAction = new ShareAction(CentreActivity.this);
            shareAction.setPlatform(media);
            UMWeb web = new UMWeb(AppConstants.inviteUrl + PrefsUtils.getString("uid"));
            //分享标题
            web.setTitle("您的好友给您发来一个6元现金红包，点击领取");
            web.setThumb(new UMImage(CentreActivity.this, R.drawable.red_bag));
            shareAction.withMedia(web);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports share outcomes: onError and onCancel show a toast naming the platform, while
     * onResult only writes a log line.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CentreActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            // The SDK may pass a null Throwable, so the message is logged only when one is
            // present.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CentreActivity.this, platform + " 分享取消啦", Toast.LENGTH_SHORT).show();
        }
    };
}
