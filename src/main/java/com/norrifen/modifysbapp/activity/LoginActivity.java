/*
 * Login screen offering phone-and-password login and QQ or WeChat login through the UMeng share
 * SDK. Phone login checks the trimmed fields in onClick and then posts them in phoneLogin. Social
 * login runs doOauthVerify, then asks for the user profile with getPlatformInfo in the nested
 * listener, then posts that profile plus device fields in thirdLogin. Both requests share one
 * success path: send a "login" broadcast, store the returned UserInfo fields with
 * PrefsUtils.putString2, set DownloadManager.defaultValue when the server sent one, then finish.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：登录界面
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The input fields can be prefilled from the launching Intent's "phone" and "password" extras
     * in initViews.
     */
    private EditText etUsername, etPassword;
    private TextView tvLogin, tvForgetPw, tvRegister;
    private ImageView ivQq, ivWechat, ivBack;
    private String savedText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initViews also binds the click listeners and styles the status bar, so it has to run
        // after setContentView.
        initViews();
    }


    private void initViews() {
        etUsername = (EditText) findViewById(R.id.login_username_et);
        etPassword = (EditText) findViewById(R.id.login_password_et);
        tvLogin = (TextView) findViewById(R.id.login_login_tv);
        tvForgetPw = (TextView) findViewById(R.id.login_forget_pw_tv);
        tvRegister = (TextView) findViewById(R.id.login_register_tv);
        ivQq = (ImageView) findViewById(R.id.login_qq_iv);
        ivWechat = (ImageView) findViewById(R.id.login_wechat_iv);
        ivBack = (ImageView) findViewById(R.id.login_back_iv);

        // If an extra is absent, getStringExtra returns null and the field simply starts empty.
        Intent intent = getIntent();
        etUsername.setText(intent.getStringExtra("phone"));
        etPassword.setText(intent.getStringExtra("password"));

        tvLogin.setOnClickListener(this);
        ivQq.setOnClickListener(this);
        ivWechat.setOnClickListener(this);
        tvForgetPw.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        initStatusBar();
    }


    /**
     * On API 19 and above the translucent flag is set directly on the window, and StatusBarHelper
     * is then also asked for translucency and a colour with alpha 0, so the layout shows through
     * the status bar.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarTranslucent(true);
        }

        StatusBarHelper helper = new StatusBarHelper(this);
        helper.setTranslucent(true);
        helper.setStatusBarColor(Color.parseColor("#00000000"));
    }

    /**
     * FLAG_TRANSLUCENT_STATUS only exists from KITKAT, and initStatusBar calls this only on that
     * level or higher, hence the lint suppression.
     */
    @SuppressLint("InlinedApi")
    private void setStatusBarTranslucent(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Setting ORs the single flag bit in, and clearing ANDs with its complement, so every
            // other window flag is kept as it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed params only take effect once they are written back to the window.
        win.setAttributes(winParams);
    }


    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        // Each case matches one of the six views given this listener in initViews; other ids fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.login_back_iv:
                finish();
                break;
            case R.id.login_login_tv:
                // The phone is checked first, then the password; both are trimmed, so surrounding
                // spaces are never sent to the server.
                if (DialogUtils.isValidPhone(etUsername.getText().toString().trim())) {
                    if (!ValidationUtils.isEmptyValue(etPassword.getText().toString().trim())) {
                        phoneLogin(etUsername.getText().toString().trim(), etPassword.getText().toString().trim());
                    } else {
                        ToastUtils.showToastCentered(getApplicationContext(), "请输入密码");
                    }
                } else {
                    ToastUtils.showToastCentered(getApplicationContext(), "手机号码不合法请重新填写");
                }

                break;
            case R.id.login_forget_pw_tv:
                bundle = new Bundle();
                bundle.putString("type", "1");
                AppNavigator.startActivityWithBundle(LoginActivity.this, ForgetPasswordActivity.class, bundle);
                break;
            case R.id.login_register_tv:
                AppNavigator.startActivity(LoginActivity.this, RegisterActivity.class);
                break;
            case R.id.login_qq_iv:
                // The result of the QQ authorization reaches authListener; the WeChat case below
                // uses the same listener.
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.login_wechat_iv:
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    /**
     * A completed authorization does not use its own data map; it asks the SDK for the user
     * profile, and only that second callback starts thirdLogin. Errors are only logged and a
     * cancel does nothing.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {

                @Override
                public void onStart(SHARE_MEDIA platform) {

                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    LogUtil.info("===ss==>", data.toString());
                    String t = null;
                    // register_type is "2" for QQ and "1" for WeChat; for any other platform t
                    // stays null.
                    if (SHARE_MEDIA.QQ.equals(platform)) {
                        t = "2";
                    } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                        t = "1";
                    }
                    // The profile's "uid" is sent as the login token, "name" as the nickname and
                    // "iconurl" as the face picture.
                    String token = data.get("uid");
                    String name = data.get("name");
                    String iconUrl = data.get("iconurl");
                    LogUtil.info("third_", "nickname: " + name + "  iconUrl " + iconUrl);
                    thirdLogin(name, iconUrl, t, token);
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    LogUtil.info("===ss==>", t.getMessage());
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    LogUtil.info("===ss==>", "onCancel");
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            LogUtil.info("onError", t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };


    /**
     * Activity results are handed to UMShareAPI so the SDK can pick up the outcome of the
     * platform's authorization screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }


    /**
     * Posts mobile and password to mobileLoginPath. A response whose "error" field is 0 counts as
     * success; any other value shows a failure toast, and a request error shows a shorter one.
     */
    private void phoneLogin(String phone, String pwd) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("mobile", phone);
        paras.put("password", pwd);
        HttpUtils.post(AppConstants.mobileLoginPath, paras, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.info("PhoneLogin", result);
                JSONObject jsonObject = JSON.parseObject(result);
                // fastjson's getIntValue gives 0 when the key is absent, so such a response also
                // takes the success branch.
                int error = jsonObject.getIntValue("error");
                if (error == 0) {
                    // The "login" broadcast is sent before the user data is parsed, for any
                    // receiver registered for that action.
                    Intent intent = new Intent("login");
                    sendBroadcast(intent);

                    // The "data" object becomes a UserInfo whose fields are saved under short
                    // keys; thirdLogin saves under the same keys, so both login paths leave the
                    // same stored state.
                    UserInfo userInfo = JSON.parseObject(jsonObject.getString("data"), UserInfo.class);
                    PrefsUtils.putString2("uid", userInfo.getUserid());
                    PrefsUtils.putString2("token", userInfo.getToken());
                    PrefsUtils.putString2("level", userInfo.getLevel());
                    PrefsUtils.putString2("crc", userInfo.getCrc());
                    PrefsUtils.putString2("un", userInfo.getNickname());
                    PrefsUtils.putString2("ua", userInfo.getAvatar());
                    PrefsUtils.putString2("mobile", userInfo.getMobile());
                    PrefsUtils.putString2("bind", userInfo.getBind_token());
                    // defaultValue is only overwritten when the server sent a non-empty value;
                    // otherwise the previous value stays.
                    if (!ValidationUtils.isEmptyValue(userInfo.getSystem_lock_jianchi())) {
                        DownloadManager.defaultValue = userInfo.getSystem_lock_jianchi();

                    }
                    ToastUtils.showToast(LoginActivity.this, "登录成功");
                    finish();
                } else {
                    ToastUtils.showToast(LoginActivity.this, "登录失败,请稍后再试");
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(getApplicationContext(), "登录失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    /**
     * Sends the social profile along with device details. isRoot is 1 when PackageUtil reports a
     * rooted device, else 0. "models" is brand and model joined without a separator, so "Xiaomi"
     * and "MI 8" give "XiaomiMI 8".
     */
    private void thirdLogin(String nickName, String facePic, String registerType, String token) {
        int isRoot = 0;
        if (PackageUtil.isRooted()) {
            isRoot = 1;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isRoot", isRoot);
        params.put("models", DeviceUtils.getBrand() + DeviceUtils.getModel());
        // The username comes from the IMEI followed by the Android ID, passed through
        // PackageUtil.hashString and then PackageUtil.encodeString.
        String androidId = PackageUtil.hashString(DeviceUtils.getImei(this) + DeviceUtils.getAndroidId(this));
        params.put("username", PackageUtil.encodeString(androidId));
        params.put("nickname", nickName);
        params.put("facepic", facePic);
        params.put("register_type", registerType);
        params.put("token", token);

        // BaseCallback lets this request override only onSuccess and onError.
        HttpUtils.post(AppConstants.vxqqRegisterPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.info("thirdLogin", result);
                JSONObject jsonObject = JSON.parseObject(result);
                int error = jsonObject.getIntValue("error");
                if (error == 0) {
                    Intent intent = new Intent("login");
                    sendBroadcast(intent);
                    UserInfo userInfo = JSON.parseObject(jsonObject.getString("data"), UserInfo.class);
                    PrefsUtils.putString2("uid", userInfo.getUserid());
                    PrefsUtils.putString2("token", userInfo.getToken());
                    PrefsUtils.putString2("level", userInfo.getLevel());
                    PrefsUtils.putString2("crc", userInfo.getCrc());
                    PrefsUtils.putString2("un", userInfo.getNickname());
                    PrefsUtils.putString2("ua", userInfo.getAvatar());
                    PrefsUtils.putString2("mobile", userInfo.getMobile());
                    PrefsUtils.putString2("bind", userInfo.getBind_token());
                    if (!ValidationUtils.isEmptyValue(userInfo.getSystem_lock_jianchi())) {
                        DownloadManager.defaultValue = userInfo.getSystem_lock_jianchi();
                    }
                    // Unlike phoneLogin, a successful third-party login closes the screen without
                    // a toast. Request errors below show a generic toast.
                    finish();

                } else {
                    ToastUtils.showToast(LoginActivity.this, "登录失败,请稍后再试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Unlike phoneLogin, the exception is logged before the toast.
                LogUtil.info("thirdLogin", String.valueOf(ex));
                ToastUtils.showToast(getApplicationContext(), "登录失败");
            }
        });
    }
}
