/*
 * Lets the user redeem an invite code. A tap on the submit text checks that the trimmed input is
 * not empty, then posts it to the invite endpoint together with the stored user id and crc. The
 * JSON reply decides the toast: error 0 shows the coin amount the server returned, and any other
 * code shows a wrong-code message.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**邀请码
 */

public class InvationCodeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView submitText;
    private EditText codeInput;


    /**
     * initViews must follow setContentView, because its findViewById lookups only find views in
     * the layout already set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invatation_code);
        initViews();
    }

    @Override
    public void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        titleText = (TextView) findViewById(R.id.title_layout_backtv);
        submitText = (TextView) findViewById(R.id.invatation_submit_tv);
        codeInput = (EditText) findViewById(R.id.invatation_code_et);
        backLayout.setOnClickListener(this);
        titleText.setText("邀请码");
        submitText.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back area and the submit text register this listener, and their ids choose
        // between closing the screen and submitting.
        switch (v.getId()){
            case R.id.title_layout_back:
                finish();
                break;
            case R.id.invatation_submit_tv:
                // The text is trimmed before the check, so input of only spaces counts as empty
                // and shows the toast instead of sending a request.
                if (ValidationUtils.isNotEmptyValue(codeInput.getText().toString().trim())){
                    submitInviteCode(codeInput.getText().toString().trim());
                }else {
                    ToastUtils.showToast(InvationCodeActivity.this,"输入不能为空");
                }
                break;
        }
    }

    private void submitInviteCode(String code){

        Map<String, Object> maps = new HashMap<>();
        // The user id and crc are read from preferences, while the typed code is sent as "num".
        maps.put("userid", PrefsUtils.getString("uid"));
        maps.put("num",code);
        maps.put("crc",PrefsUtils.getString("crc"));

        HttpUtils.post(AppConstants.inviteNumPath, maps, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    // getInt throws JSONException when "error" is missing or not a number; the
                    // catch below then only logs the trace and no toast appears.
                    if (object.getInt("error") == 0) {
                        String  amount = object.getString("amount");
                        ToastUtils.showToast(InvationCodeActivity.this,"恭喜获得："+amount+"金币");
                    }else {
                        ToastUtils.showToast(InvationCodeActivity.this,"邀请码错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
