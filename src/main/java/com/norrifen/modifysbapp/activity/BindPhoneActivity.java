/*
 * Binds a phone number to the stored user id. The code button validates the number and requests an
 * SMS code. On success the returned codeid is saved in prefs and the button starts a 60-second
 * countdown. The bind button checks the phone, the code and the password length, then posts them
 * with the saved codeid and uid. A reply with error 0 stores the mobile and closes the screen.
 * bindPhone reads codeid from prefs, so a code request must succeed first for the bind to carry a
 * matching id.
 */
package com.norrifen.modifysbapp.activity;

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
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button codeButton;
    private TextView bindButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initViews();
    }

    @Override
    public void initViews() {
        backButton = (ImageView) ViewUtil.findActivityView(this,R.id.vqs_title_back);
        titleView = (TextView) ViewUtil.findActivityView(this,R.id.vqs_title_tv);
        phoneEdit = (EditText) ViewUtil.findActivityView(this,R.id.register_phone_et);
        codeEdit = (EditText) ViewUtil.findActivityView(this,R.id.register_vercode_et);
        passwordEdit = (EditText) ViewUtil.findActivityView(this,R.id.register_password_et);
        bindButton = (TextView) ViewUtil.findActivityView(this,R.id.txtBind);
        codeButton = (Button) ViewUtil.findActivityView(this,R.id.register_vercode_button);
        backButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        // loadData is called from here rather than from onCreate; it only sets the title.
        loadData();
    }

    @Override
    public void loadData() {
        titleView.setText("绑定手机");
    }


    private void bindPhone(){
        Map<String,Object> params = new HashMap<>();
        params.put("version",AppConstants.appVersion);
        params.put("qudao",AppConstants.channelId);
        params.put("code",codeEdit.getText().toString().trim());
        // This is the value requestCode saved after its last successful reply.
        params.put("codeid",PrefsUtils.getString("getcodeid"));
        params.put("mobile",phoneEdit.getText().toString().trim());
        params.put("password",passwordEdit.getText().toString().trim());
        params.put("userid",PrefsUtils.getString("uid"));
        params.put("style_password",2);
        HttpUtil.post(AppConstants.wjPasswordPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.debug("BBB",result);
                JSONObject stateObj = JSON.parseObject(result);
                int state = stateObj.getIntValue("error");
                if (state == 0){
                    ToastUtils.showToast(getApplicationContext(),"绑定成功");
                    // The mobile is saved only after the server confirms. It is read from the
                    // field again at this moment, not from the value that was sent.
                    PrefsUtils.putString2("mobile",phoneEdit.getText().toString().trim());
                    finish();
                }else{
                    ToastUtils.showToast(getApplicationContext(),stateObj.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void requestCode(String phone){
        Map<String,Object> params = new HashMap();
        params.put("mobile",phone);
        params.put("style",4);
        HttpUtil.post(AppConstants.mobileCodePath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject stateObj = JSON.parseObject(result);
                int state = stateObj.getIntValue("error");
                JSONObject idObj;
                if (state == 0){
                    idObj = JSON.parseObject(stateObj.getString("data"));
                    // The integer codeid is stored as text; for example 123 becomes "123".
                    PrefsUtils.putString2("getcodeid",idObj.getIntValue("codeid")+"");
                    // Counts down 60000 ms in 1000 ms ticks on the code button, which gives 60
                    // steps.
                    CountdownButtonTimer timer = new CountdownButtonTimer(codeButton,60000,1000);
                    timer.start();
                }else{
                    ToastUtils.showToast(BindPhoneActivity.this,stateObj.getString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(getApplicationContext(),"获取验证码失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_vercode_button:
                // The number is checked before any code request goes out; an invalid number only
                // shows a toast.
                if (DialogUtils.isValidPhone(phoneEdit.getText().toString().trim())){
                    requestCode(phoneEdit.getText().toString().trim());
                }else{
                    ToastUtils.showToast(this,"手机号码不合法请重新填写");
                }
                break;
            case R.id.txtBind:
                // Checks run in the order phone, code, password, and only the first one that fails
                // shows its toast.
                if (DialogUtils.isValidPhone(phoneEdit.getText().toString().trim()) ){
                    if (!ValidationUtils.isEmptyValue(codeEdit.getText().toString().trim())){
                        if (!ValidationUtils.isEmptyValue(passwordEdit.getText().toString().trim())
                                &&passwordEdit.getText().toString().trim().length()>8){
                            bindPhone();
                        }else{
                            ToastUtils.showToast(getApplicationContext(),"密码格式不正确");
                        }
                    }else{
                        ToastUtils.showToast(getApplicationContext(),"请输入验证码");
                    }
                }else{
                    ToastUtils.showToast(getApplicationContext(), "手机号码不合法请重新填写");
                }
                break;
            case R.id.vqs_title_back:
                finish();
                break;
        }
    }

}
