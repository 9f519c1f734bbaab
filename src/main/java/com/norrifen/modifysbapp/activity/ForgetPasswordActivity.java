/*
 * Lets a user reset or change a password in two steps: request an SMS code for the phone number,
 * then submit the code, phone and new password. The intent extra "type" picks the mode. "1" titles
 * the page 忘记密码 and sends style 2 with the code request; any other value titles it 密码修改 and sends
 * style 3. Only "2" adds the stored uid to the submit. requestVerifyCode stores the server's code
 * id under "fcodeid", loadData sends it back and onDestroy clears it, so a code must be requested
 * on this page before submitting.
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
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.CountdownButtonTimer;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码/修改密码页
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput, passwordInput, vercodeInput;//手机号，新密码，验证码
    private TextView loginTv;//提交按钮
    private Button vercodeButton; //验证码按钮
    private TextView titleTv;
    private ImageView backView;
    /**
     * Mode from the "type" extra. It may be null, which every check here treats like any value
     * other than "1" or "2".
     */
    private String type;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Read before initViews, because initViews picks the title from it.
        type = getIntent().getStringExtra("type");
        initViews();
    }

    @Override
    public void initViews() {
        phoneInput = (EditText) findViewById(R.id.forget_phone_et);
        vercodeInput = (EditText) findViewById(R.id.forget_vercode_et);
        passwordInput = (EditText) findViewById(R.id.forget_password_et);
        loginTv = (TextView) findViewById(R.id.forget_login_tv);
        vercodeButton = (Button) findViewById(R.id.forget_vercode_button);
        backView = (ImageView) findViewById(R.id.vqs_title_back);
        titleTv = (TextView) findViewById(R.id.vqs_title_tv);

        loginTv.setOnClickListener(this);
        vercodeButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        if ("1".equals(type)) {
            titleTv.setText("忘记密码");
        } else {
            titleTv.setText("密码修改");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the stored code id when the page goes away, so a code id from this visit is not
        // sent by a later one.
        PrefsUtils.putString2("fcodeid", "");
    }

    @Override
    public void loadData() {
        // Called from onClick only after isInputValid passes. "codeid" is whatever
        // requestVerifyCode last stored, and all text fields are trimmed.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", AppConstants.appVersion);
        params.put("qudao", AppConstants.channelId);
        params.put("code", vercodeInput.getText().toString().trim());
        params.put("codeid", PrefsUtils.getString("fcodeid"));
        params.put("mobile", phoneInput.getText().toString().trim());
        params.put("password", passwordInput.getText().toString().trim());
        // Only mode "2" sends a user id; mode "1" sends none.
        if ("2".equals(type)) {
            params.put("userid", PrefsUtils.getString("uid"));
        }
        HttpUtils.request(AppConstants.wjPasswordPath, params, new CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request error closes the page without a message.
                finish();
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String json) {
                LogUtil.log("BBB", json);
                JSONObject ret = JSON.parseObject(json);
                int error = ret.getIntValue("error");
                if (error == 0) {
                    // With error 0, only data "1" counts as success. Any other data leaves the
                    // page open with no toast.
                    if (ret.getString("data").equals("1")) {//修改成功
                        ToastUtils.showToast(getApplicationContext(), "修改密码成功！");

                        Intent intent = new Intent();
                        // LoginActivity receives the trimmed phone and new password as the "phone"
                        // and "password" extras.
                        intent.putExtra("phone", phoneInput.getText().toString().trim());
                        intent.putExtra("password", passwordInput.getText().toString().trim());
                        intent.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), "修改密码失败！");
                }
            }

        });
    }

    /**
     * 校验密码格式
     */
    private boolean isInputValid() {
        // A bad phone only returns false; this method shows no toast for it.
        if (!DialogUtils.isValidPhone(phoneInput.getText().toString().trim())) {//验证手机号
            return false;
        }
        // The trimmed password must be longer than 8 characters, so "12345678" (8) fails and
        // "123456789" (9) passes.
        if (ValidationUtils.isEmptyValue(passwordInput.getText().toString().trim()) || passwordInput.getText().toString().trim().length() <= 8) {//检验密码是否为空或过短
            ToastUtils.showToast(getApplicationContext(), "密码格式不正确");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_vercode_button:
                // The phone is checked before any code request is sent.
                if (DialogUtils.isValidPhone(phoneInput.getText().toString().trim())) {
                    requestVerifyCode(phoneInput.getText().toString().trim());//请求短信验证码
                } else {
                    ToastUtils.showToast(this, "手机号码不合法请重新填写");
                }
                break;
            case R.id.forget_login_tv:
                if (isInputValid()) {
                    loadData();
                }
                break;
            case R.id.vqs_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 请求短信验证码
     */
    private void requestVerifyCode(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", phone);
        // Style 2 goes with mode "1"; any other mode, including null, sends 3.
        if ("1".equals(type)) {
            params.put("style", 2);
        } else {
            params.put("style", 3);
        }
        HttpUtils.request(AppConstants.mobileCodePath, params, new CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(getApplicationContext(), "获取验证码失败");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String json) {
                LogUtil.log("setVercodebtn", json);
                JSONObject ret = JSON.parseObject(json);
                int error = ret.getIntValue("error");
                if (error == 0) {
                    // "data" is itself a JSON string, so it is parsed a second time. For example,
                    // codeid 4821 is stored as "4821"; a missing codeid becomes 0 through
                    // getIntValue and is stored as "0".
                    String codeid = "" + JSON.parseObject(ret.getString("data")).getIntValue("codeid");
                    PrefsUtils.putString2("fcodeid", codeid);
                    // The timer gets 60000 ms in steps of 1000 ms, which is sixty one-second
                    // ticks. It starts only after a successful response.
                    CountdownButtonTimer countdownButtonTimer = new CountdownButtonTimer(vercodeButton, 60000, 1000);
                    countdownButtonTimer.start();
                } else {
                    // The server's "msg" text is shown as is.
                    ToastUtils.showToast(ForgetPasswordActivity.this, ret.getString("msg"));
                }
            }
        });
    }
}
