/*
 * Runs phone-number sign-up followed by an automatic login. The code button checks the nickname
 * and phone, then requests an SMS code; the server's codeid is saved in preferences under
 * "getcodeid", and the button starts a 60-second countdown. The register_login_tv click checks
 * every field and then calls loadData, which posts the form with device details and the saved
 * codeid. On success, login posts the same phone and password, saves the returned user fields to
 * preferences, broadcasts "login" and opens MainActivity. A code must be requested before
 * registering so the codeid is present, and onDestroy clears it.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.CountdownButtonTimer;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册页面
 */

public class RegisterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Form fields read on every validation and request. Each value is trimmed before use, so input
     * of only spaces counts as empty.
     */
    private EditText usernameInput, phoneInput, verCodeInput, passwordInput;
    private TextView titleTextView, loginTextView, protocolTextView;
    private ImageView backImageView;
    private Button verCodeButton;

    /**
     * Public key names that no code in this class reads.
     */
    public static final String PHONE_KEY = "phone";
    public static final String PASSWORD_KEY = "password";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        // loadData is not called here, because it sends the registration request and must wait
        // until the user submits a checked form.
        initViews();

    }

    @Override
    public void initViews() {
        usernameInput = (EditText) this.findViewById(R.id.register_username_et);
        phoneInput = (EditText) this.findViewById(R.id.register_phone_et);
        verCodeInput = (EditText) this.findViewById(R.id.register_vercode_et);

        passwordInput = (EditText) this.findViewById(R.id.register_password_et);

        loginTextView = (TextView) this.findViewById(R.id.register_login_tv);

        protocolTextView = (TextView) this.findViewById(R.id.register_user_protocol);
        verCodeButton = (Button) this.findViewById(R.id.register_vercode_button);

        backImageView = (ImageView) this.findViewById(R.id.vqs_title_back);

        titleTextView = (TextView) this.findViewById(R.id.vqs_title_tv);
        titleTextView.setText("注册");

        loginTextView.setOnClickListener(this);
        verCodeButton.setOnClickListener(this);
        protocolTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the saved code id so that a later registration screen cannot reuse a code
        // requested here.
        PrefsUtils.putString2("getcodeid", "");
        super.onDestroy();
    }

    @Override
    public void loadData() {
        // The server's isRoot field takes 1 when PackageUtil reports a rooted device and 0
        // otherwise.
        int rooted = 0;
        if (PackageUtil.isRooted()) {
            rooted = 1;
        } else {
            rooted = 0;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneInput.getText().toString().trim());
        params.put("isRoot", rooted);
        params.put("models", DeviceUtils.getBrand() + DeviceUtils.getModel());
        // The username sent is derived from the device, not typed: the IMEI and Android ID are
        // joined, MD5-hashed and then encoded, so the same device yields the same value each time.
        params.put("username",
                PackageUtil.encode(PackageUtil.md5(DeviceUtils
                        .getImei(this) + DeviceUtils.getAndroidId(this))));
        params.put("nickname", usernameInput.getText().toString().trim());
        params.put("code", verCodeInput.getText().toString().trim());
        // Sends the id saved by sendVerifyCode. If no code was requested, the value is whatever
        // was stored before, such as the empty string written in onDestroy.
        params.put("codeid", PrefsUtils.getString("getcodeid"));
        params.put("password", passwordInput.getText().toString().trim());
        LogUtil.print("register", "mobile " + phoneInput.getText().toString().trim() + " codeid  " + PrefsUtils.getString("getcodeid"));


        HttpUtil.post(AppConstants.telRegisterPath, params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.print("BBB", result);
                        JSONObject json = JSON.parseObject(result);
                        
                        // An "error" value of 0 means success, the same convention as the other
                        // two requests here.
                        int errCode = json.getIntValue("error");
                        if (errCode == 0) {
                            // This uid is stored now, and login later overwrites it with the
                            // userid from the login response.
                            PrefsUtils.putString2("uid", json.getString("data"));
                            ToastUtils.showToast(RegisterActivity.this, "注册成功");
                            // Logs in with the credentials just registered, so the user does not
                            // have to enter them again.
                            login(phoneInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Any network or parse error closes the screen, and the form input is
                        // lost.
                        finish();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vqs_title_back:
                finish();
                break;
            case R.id.register_vercode_button:
                // Requesting a code needs a non-empty nickname and a valid phone, but not the code
                // or password fields.
                if (ValidationUtils.isEmptyValue(usernameInput.getText().toString().trim())) {
                    ToastUtils.showToastCentered(this, "用户名不能为空");
                } else {
                    if (DialogUtils.isValidPhone(phoneInput.getText().toString().trim())) {
                        sendVerifyCode(phoneInput.getText().toString().trim());
                    } else {
                        ToastUtils.showToast(this, "手机号码不合法请重新填写");
                    }
                }
                break;
            case R.id.register_login_tv:
                // only submit once every field has passed validation
                if (isInputValid()) {
                    loadData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks fields in form order and stops at the first failure, showing one toast. Example: an
     * empty nickname with a bad phone reports only the nickname.
     */
    private boolean isInputValid() {
        if (ValidationUtils.isEmptyValue(usernameInput.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), "请输入昵称");
            return false;
        } else if (!DialogUtils.isValidPhone(phoneInput.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), "手机号码不合法请重新填写");
            return false;
        } else if (ValidationUtils.isEmptyValue(verCodeInput.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), "请输入验证码");
            return false;
        } else if (ValidationUtils.isEmptyValue(passwordInput.getText().toString().trim()) || passwordInput.getText().toString().trim().length() <= 8) {
            ToastUtils.showToast(getApplicationContext(), "密码格式不正确");
            return false;
        }
        return true;
    }

    private void sendVerifyCode(String mobile) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("mobile", mobile);
        // Style 1 is sent with every code request from this screen.
        maps.put("style", 1);
        HttpUtil.post(AppConstants.mobileCodePath, maps,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        JSONObject json = JSON.parseObject(result);
                        int errCode = json.getIntValue("error");
                        if (errCode == 0) {
                            // The codeid sits inside a JSON string nested in "data", so "data" is
                            // parsed a second time. The int is stored as a string, for example 42
                            // becomes "42".
                            PrefsUtils.putString2("getcodeid", "" + JSON.parseObject(json.getString("data")).getIntValue("codeid"));
                            // Ticks every 1000 ms for 60000 ms, which gives 60 ticks on the code
                            // button.
                            new CountdownButtonTimer(verCodeButton, 60000L, 1000L).start();
                        } else {
                            // On a non-zero error, the server's "msg" text is shown and no
                            // countdown starts.
                            ToastUtils.showToast(RegisterActivity.this, json.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showToast(getApplicationContext(), "获取验证码失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * Posts the phone and password to the login endpoint. On success it stores the session and
     * profile fields in preferences and replaces this screen with MainActivity.
     */
    private void login(String phone, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        params.put("password", password);
        HttpUtil.post(AppConstants.mobileLoginPath, params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.print("PhoneLogin", result);
                        JSONObject json = JSON.parseObject(result);
                        int errCode = json.getIntValue("error");
                        if (errCode == 0) {
                            // Other components that listen for the "login" action are told before
                            // the preferences below are written.
                            sendBroadcast(new Intent("login"));
                            UserInfo info = JSON.parseObject(
                                    json.getString("data"), UserInfo.class);
                            PrefsUtils.putString2("uid", info.getUserid());
                            PrefsUtils.putString2("token", info.getToken());
                            PrefsUtils.putString2("level", info.getLevel());
                            PrefsUtils.putString2("crc", info.getCrc());
                            PrefsUtils.putString2("un", info.getNickname());
                            PrefsUtils.putString2("ua", info.getAvatar());
                            PrefsUtils.putString2("mobile", info.getMobile());

                            // The global DownloadManager default changes only when the response
                            // has a non-empty value, so an empty one leaves the earlier default in
                            // place.
                            if (!ValidationUtils.isEmptyValue(info.getSystem_lock_jianchi())) {
                                DownloadManager.defaultValue = info
                                        .getSystem_lock_jianchi();
                            }

                            ToastUtils.showToast(RegisterActivity.this, "登录成功");
                            // finish() comes before startActivity, so back navigation from
                            // MainActivity does not return to the registration form.
                            finish();
                            AppNavigator.startActivity(RegisterActivity.this, MainActivity.class);

                        } else {
                            ToastUtils.showToast(RegisterActivity.this, "登录失败,请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showToast(getApplicationContext(), "登录失败");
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
