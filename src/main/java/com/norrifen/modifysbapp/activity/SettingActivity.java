/*
 * Settings screen that links to the account, phone-binding, update-check, cache-cleaning,
 * system-settings and about screens, and runs the log-out flow. onResume shows the stored mobile
 * number and labels the bottom button by whether a token is stored. With a token, that button
 * opens a confirmation dialog, and confirming calls logout. On success logout clears the token and
 * mobile, then loginWithDevice signs in again with a device-derived id, stores the returned user
 * fields, registers push, broadcasts "login" and restarts MainActivity. State is shared through
 * PrefsUtils keys such as "token", "mobile" and "uid".
 */
package com.norrifen.modifysbapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.mobilephoneclears.MobilePhoneCacheClearActivity;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.UpdateManager;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;//返回
    private RelativeLayout bindLayout;//绑定
    private TextView titleTv;
    private TextView phoneTv;//手机号
    private RelativeLayout userInfoLayout;//用户信息
    private RelativeLayout setLayout;//设置
    private RelativeLayout accountLayout;//账号
    private RelativeLayout checkUpdateLayout;//检查更新
    private RelativeLayout clearLayout;//清理
    private RelativeLayout aboutLayout;//关于我们
    private TextView logoutTv;//注销
    private View logoutDialogView;//退出提示dialog
    private Dialog logoutDialog;//退出dialog
    private TextView logoutSureTv;//退出确认
    private ImageView logoutCloseIv;//退出关闭
    private TextView versionTv;//版本信息
    /**
     * Holds the msg text of the last logout response, shown as a toast when logout fails.
     */
    String message;
    /**
     * True until the logout dialog has been built; the first press builds and shows it, and later
     * presses reuse it.
     */
    private boolean dialogCreated = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
    }

    @Override
    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        bindLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.relaBind);
        titleTv = (TextView) findViewById(R.id.title_layout_backtv);
        phoneTv = (TextView) ViewUtil.findActivityView(this, R.id.txtPhone);
        titleTv.setText("设置");
        backLayout.setOnClickListener(this);
        userInfoLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.setting_userinfo_layout);
        userInfoLayout.setOnClickListener(this);
        setLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.setting_set_layout);
        setLayout.setOnClickListener(this);
        accountLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.setting_account_layout);
        accountLayout.setOnClickListener(this);
        checkUpdateLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.setting_check_update_layout);
        checkUpdateLayout.setOnClickListener(this);
        clearLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.setting_clear_layout);
        clearLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.setting_about_us_layout);
        aboutLayout.setOnClickListener(this);
        logoutTv = (TextView) ViewUtil.findActivityView(this, R.id.setting_out_login_tv);
        logoutTv.setOnClickListener(this);
        // The dialog layout is inflated once here, so its buttons can be wired to this same
        // onClick before the dialog exists.
        logoutDialogView = ViewUtil.inflateLayout(this, R.layout.dialog_out_login_layout);
        logoutSureTv = (TextView) ViewUtil.findChildView(logoutDialogView, R.id.out_login_sure_tv);
        logoutCloseIv = (ImageView) ViewUtil.findChildView(logoutDialogView, R.id.out_login_close_iv);
        logoutCloseIv.setOnClickListener(this);
        logoutSureTv.setOnClickListener(this);
        versionTv = (TextView) ViewUtil.findActivityView(this, R.id.setting_curr_version_tv);
        versionTv.setText("当前版本：" + AppConstants.appVersion);
        bindLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so values changed while the screen was away show on return.
        phoneTv.setText(PrefsUtils.getString("mobile"));
        // A non-empty stored token means signed in, so the button switches accounts; otherwise it
        // opens login.
        if (ValidationUtils.isNotEmptyValue(PrefsUtils.getString("token"))) {
            logoutTv.setText("切换账号");
        } else {
            logoutTv.setText("登录账号");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
            case R.id.setting_account_layout:
                //是否登陆
                if (ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))) {
                    AppNavigator.startActivity(this, LoginActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "2");
                    AppNavigator.startActivityWithBundle(this, ForgetPasswordActivity.class, bundle);
                }
                break;
            case R.id.relaBind:
                // Binding opens only when no mobile is stored; with a number stored, the click
                // does nothing.
                if (ValidationUtils.isEmptyValue(PrefsUtils.getString("mobile"))) {
                    AppNavigator.startActivity(this, BindPhoneActivity.class);
                }
                break;
            case R.id.setting_check_update_layout:
                ToastUtils.showToast(this, "正在检查更新,请稍候...");
                UpdateManager.checkUpdate(this, "1");
                break;
            case R.id.setting_set_layout:
                AppNavigator.startActivity(this, SystemSetActivity.class);
                break;
            case R.id.setting_clear_layout:
                AppNavigator.startActivity(this, MobilePhoneCacheClearActivity.class);
                break;
            case R.id.setting_about_us_layout:
                AppNavigator.startActivity(this, AboutActivity.class);
                break;
            case R.id.setting_out_login_tv:
                if (ValidationUtils.isEmptyValue(PrefsUtils.getString("token"))) {
                    AppNavigator.startActivity(this, LoginActivity.class);
                } else {
                    // The first press builds and shows the dialog through DialogUtils; later
                    // presses dismiss it if it is showing, then show it again.
                    if (dialogCreated) {
                        dialogCreated = false;
                        logoutDialog = DialogUtils.showDialog(this, logoutDialogView, 85, Gravity.CENTER, false);
                    } else {
                        if (logoutDialog.isShowing()) {
                            logoutDialog.dismiss();
                        }
                        logoutDialog.show();
                    }
                }
                break;
            case R.id.out_login_close_iv:
                // The close and confirm buttons live only in the dialog view, so logoutDialog
                // already exists whenever they are clicked.
                logoutDialog.dismiss();
                break;
            case R.id.out_login_sure_tv:
                //注销
                logout();
                logoutDialog.dismiss();
                break;
        }
    }

    /**
     * 注销
     */
    private void logout() {
        // Sends the stored user id and the current time in milliseconds as "t".
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("t", System.currentTimeMillis());
        HttpUtil.sendRequest(AppConstants.userOutPath, params, new BaseCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(SettingActivity.this, "网络异常,请稍后重试");
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.log("out", result);
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                message = jsonObject.getString("msg");
                // error 0 means success: the token and mobile are cleared before signing in again,
                // so this screen shows a signed-out state until the new login finishes.
                if (error == 0) {
                    PrefsUtils.putString("token", "");
                    PrefsUtils.putString("mobile", "");
                    logoutTv.setText("登录账号");
                    loginWithDevice();
                } else {
                    ToastUtils.showToast(SettingActivity.this, message);
                }
            }
        });
    }

    /**
     * 用设备信息重新登录
     */
    private void loginWithDevice() {
        // Root status is sent as 1 or 0.
        int isRoot = PackageUtil.isRoot() ? 1 : 0;
        Map<String, Object> params = new HashMap<>();
        // The device id is the IMEI and Android ID concatenated, hashed and encoded, and sent
        // under the key "imie"; mobile is sent empty.
        String imei = PackageUtil.encode(PackageUtil.hash(DeviceUtils.getImei(this) + DeviceUtils.getAndroidId(this)));
        params.put("imie", imei);
        params.put("isRoot", isRoot);
        params.put("models", DeviceUtils.getBrand() + DeviceUtils.getModel());
        params.put("version", AppConstants.appVersion);
        params.put("mobile", "");
        HttpUtil.sendLoginRequest(AppConstants.loginPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                String error = jsonObject.getString("error");
                jsonObject.getString("amount");
                jsonObject.getString("point");
                // Only error "0" goes on; any other value does nothing and shows no message.
                if ("0".equals(error)) {
                    UserInfo data = JSON.parseObject(jsonObject.getString("data"), UserInfo.class);
                    // Stores the new session fields; uid is the value that logout and the search
                    // requests later send as userid.
                    PrefsUtils.putString("uid", data.getUserid());
                    PrefsUtils.putString("crc", data.getCrc());
                    PrefsUtils.putString("un", data.getNickname());
                    PrefsUtils.putString("ua", data.getAvatar());
                    PrefsUtils.putString("bind", data.getBind_token());
                    PrefsUtils.putString("level", data.getLevel());

                    // DownloadManager's static default is replaced only when the response carries
                    // a non-empty value.
                    if (!ValidationUtils.isEmptyValue(data.getSystem_lock_jianchi())) {
                        DownloadManager.defaultValue = data.getSystem_lock_jianchi();
                    }
                    // The new user id becomes both the push alias and the subscribed topic, each
                    // with the same "vqsuser" argument.
                    MiPushClient.setAlias(SettingActivity.this, data.getUserid(), "vqsuser");
                    MiPushClient.subscribe(SettingActivity.this, data.getUserid(), "vqsuser");
                    PrefsUtils.setFlag("isLogin", true);
                    // The "login" broadcast goes out before MainActivity is started and this
                    // screen finishes.
                    sendBroadcast(new Intent("login"));
                    AppNavigator.startActivity(SettingActivity.this, MainActivity.class);
                    SettingActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(SettingActivity.this, "网络异常,请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
