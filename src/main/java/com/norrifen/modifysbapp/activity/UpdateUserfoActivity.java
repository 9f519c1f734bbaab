/*
 * Lets the user edit nickname, gender, signature and phone; each row is shown only if the
 * launching intent has its extra. showPassedUserInfo fills the fields. The gender rows keep a
 * "1"/"0" code in the hidden genderText. The send button compares each field with its original
 * extra and copies changed values into the new* fields. submitUpdate posts those fields with the
 * stored user id. On error "0", the values go back to the caller as the result, and a "login"
 * broadcast is sent before the screen finishes.
 */
package com.norrifen.modifysbapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.emoji.EmojiInputFilter;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 修改用户信息的主界面
 */
public class UpdateUserfoActivity extends BannerBaseActivity implements View.OnClickListener {
    /**
     * The new* fields are set only when their check passes and are never cleared, so a value set
     * on an earlier send tap is sent again on a later one.
     */
    private String newNickname;
    private TextView sendButton;
    private String newGender;
    private String newSign;
    private String newPhone;
    private LinearLayout nameLayout, sexLayout, markLayout, mobileLayout;
    private RelativeLayout maleLayout, femaleLayout;
    private TextView maleText, femaleText, genderText;
    private EditText nameEdit, markEdit, mobileEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_update_userinfo);
        // The views must be bound here before showPassedUserInfo fills them.
        bindViews();
        showPassedUserInfo();
        setTitleText("资料修改");
        resetHead();
        setHeadStyle(View.GONE);
    }

    private void bindViews() {

        nameLayout = (LinearLayout) findViewById(R.id.ll_setname);
        sexLayout = (LinearLayout) findViewById(R.id.user_sexlayout);
        markLayout = (LinearLayout) findViewById(R.id.user_set_marklayout);
        mobileLayout = (LinearLayout) findViewById(R.id.user_set_mobilelayout);
        maleLayout = (RelativeLayout) findViewById(R.id.user_sex_male_layout);
        femaleLayout = (RelativeLayout) findViewById(R.id.user_sex_femal_layout);
        maleText = (TextView) findViewById(R.id.user_set_male_sexTv);
        femaleText = (TextView) findViewById(R.id.user_set_femalsexTv);
        sendButton = (TextView) findViewById(R.id.title_layout_send_iv);
        markEdit = (EditText) findViewById(R.id.user_set_markEt);
        mobileEdit = (EditText) findViewById(R.id.user_set_mobileEt);
        genderText = (TextView) findViewById(R.id.user_set_gender);
        nameEdit = (EditText) ViewUtil.findActivityView(this, R.id.et_set_name);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Signature is capped at 16 characters and nickname at 6 (matching the hint text), and
        // both drop emoji.
        markEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(16),
                new EmojiInputFilter()
        });
        nameEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6),
                new EmojiInputFilter()
        });

    }

    /**
     * 显示父界面传递过来的用户信息
     */
    public void showPassedUserInfo() {

        String nick = getIntent().getStringExtra("name");
        String sex = getIntent().getStringExtra("sex");
        // 个人签名修改
        String sign = getIntent().getStringExtra("mark");
        String phone = getIntent().getStringExtra("phonenum");
        // A missing extra hides its row. The hidden field then stays empty, so its change check
        // fails and its value is never sent.
        if (nick != null) {
            nameLayout.setVisibility(View.VISIBLE);
            nameEdit.setText(nick);
            nameEdit.setSelection(nameEdit.getText().length());
            nameEdit.setHint("请输入您的昵称（最多6个字符）");
        } else {
            nameLayout.setVisibility(View.GONE);
        }

        if (sex != null) {
            sexLayout.setVisibility(View.VISIBLE);
            // Any sex value other than "boy", including an empty string, selects the female row
            // and code "0".
            if ("boy".equals(sex)) {
                maleText.setBackgroundResource(R.drawable.checkbox_checked);
                genderText.setText("1");
            } else {
                femaleText.setBackgroundResource(R.drawable.checkbox_checked);
                genderText.setText("0");
            }
        } else {
            sexLayout.setVisibility(View.GONE);
        }

        if (sign != null) {
            markLayout.setVisibility(View.VISIBLE);
            // The placeholder texts are not copied into the field, which stays empty; an empty
            // field never counts as changed.
            if (!"添加签名".equals(sign)) {
                markEdit.setText(sign);
                markEdit.setSelection(markEdit.getText().length());
            }
        } else {
            markLayout.setVisibility(View.GONE);
        }

        if (phone != null) {
            mobileLayout.setVisibility(View.VISIBLE);
            if (!"未绑定,点击绑定".equals(phone)) {
                mobileEdit.setText(phone);
                mobileEdit.setSelection(mobileEdit.getText().length());
            }
        } else {
            mobileLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;

            case R.id.title_layout_send_iv:
                // Only changed fields are copied; the others keep null or a value from an earlier
                // tap.
                if (isNameChanged()) {
                    newNickname = nameEdit.getText().toString();
                }
                if (isGenderChanged()) {
                    newGender = genderText.getText().toString();
                }

                if (isSignChanged()) {
                    newSign = markEdit.getText().toString();
                }
                // A changed number matching the pattern is kept. A different, non-empty number
                // that fails the pattern (e.g. "12345") shows a toast and returns before
                // submitUpdate, so no other changed field is sent either. An empty or unchanged
                // number lets the submit go ahead without a phone value.
                if (isPhoneChanged()) {
                    newPhone = mobileEdit.getText().toString();
                } else if (isPhoneInvalid()) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs even when nothing changed, posting whatever the new* fields hold.
                submitUpdate();
                break;
            case R.id.user_sex_male_layout:
                // Each gender row sets its code and clears the other row's background to
                // transparent, so only one looks checked.
                maleText.setBackgroundResource(R.drawable.checkbox_checked);
                genderText.setText("1");
                femaleText.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case R.id.user_sex_femal_layout:
                femaleText.setBackgroundResource(R.drawable.checkbox_checked);
                genderText.setText("0");
                maleText.setBackgroundColor(Color.parseColor("#00000000"));
                break;
        }
    }

    /**
     * 判断昵称是否改变
     */
    private boolean isNameChanged() {
        String changedName = nameEdit.getText().toString().trim();
        String originName = getIntent().getStringExtra("name");
        // The name is compared after trimming, and a name of spaces only never counts as changed.
        if (!changedName.equals(originName) && !"".equals(changedName)) {
            return true;
        }
        return false;
    }

    /**
     * 判断性别是否改变
     */
    private boolean isGenderChanged() {
        String changedGender = genderText.getText().toString();
        String sex = getIntent().getStringExtra("sex");
        // With no sex extra the original is null, so any non-empty code counts as a change.
        String originGender = sex == null ? null : ("boy".equals(sex) ? "1" : "0");
        // Compares the 1/0 code with the sex extra mapped the same way showPassedUserInfo maps it.
        if (!"".equals(changedGender) && !changedGender.equals(originGender)) {
            return true;
        }
        return false;
    }

    /**
     * 判断签名是否改变
     */
    private boolean isSignChanged() {
        String changedSign = markEdit.getText().toString().trim();
        String originSign = getIntent().getStringExtra("mark");
        if (!changedSign.equals(originSign) && !"".equals(changedSign)) {
            return true;
        }
        return false;
    }

    /**
     * 判断电话号码是否改变
     */
    private boolean isPhoneChanged() {
        String changedPhone = mobileEdit.getText().toString().trim();
        String originPhone = getIntent().getStringExtra("phonenum");
        // Besides differing from the original, the number must match this 11-character pattern,
        // e.g. 13812345678. A number that fails is rejected in onClick and not saved.
        Pattern pattern = Pattern
                .compile("^1[3-9][0-9]\\d{8}$");
        if ((!changedPhone.equals(originPhone)) && (pattern.matcher(changedPhone).matches())) {
            return true;
        }
        return false;
    }

    /**
     * Only checked after isPhoneChanged fails, so a non-empty, different number reaching here has
     * failed the pattern.
     */
    private boolean isPhoneInvalid() {
        String changedPhone = mobileEdit.getText().toString().trim();
        return !"".equals(changedPhone)
                && !changedPhone.equals(getIntent().getStringExtra("phonenum"));
    }

    private void submitUpdate() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Fields that were never set go into the map as null.
        params.put("userNickName", newNickname);
        params.put("userGender", newGender);
        params.put("userSign", newSign);
        params.put("userPhone", newPhone);
        params.put("userId", PrefsUtils.getString("uid"));
        HttpUtils.postAsync(AppConstants.saveUserPath, params,
                new Callback.CommonCallback<String>() {
                    // Network errors are reported to the user; cancellation and completion are
                    // ignored, and the screen stays open.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(UpdateUserfoActivity.this, "保存失败，请检查网络", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {

                        try {
                            JSONObject jo = new JSONObject(result);
                            String errorCode = jo.getString("error");
                            // The error code is compared as a string, the same way as in the other
                            // screens.
                            if ("0".equals(errorCode)) {
                                Intent intent = new Intent(UpdateUserfoActivity.this, UserSettingActivity.class);
                                // Every non-empty value among nickname, gender, sign and phone
                                // is returned. If all are empty, no result is set.
                                if (ValidationUtils.isNotEmptyValue(newNickname)) {
                                    intent.putExtra("nickname", newNickname);//设置昵称
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                if (ValidationUtils.isNotEmptyValue(newGender)) {
                                    intent.putExtra("sex", newGender);//设置性别
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                if (ValidationUtils.isNotEmptyValue(newSign)) {
                                    intent.putExtra("sign", newSign);//签名
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                if (ValidationUtils.isNotEmptyValue(newPhone)) {
                                    intent.putExtra("phone", newPhone);//电话
                                    setResult(Activity.RESULT_OK, intent);
                                }

                                // Sent for every successful save, even when no field was set and
                                // no result was returned.
                                Intent intent_b = new Intent("login");//编辑个人资料完成后发送
                                sendBroadcast(intent_b);
                                finish();

                            } else {
                                // A non-zero code is only logged: no toast is shown and the screen
                                // stays open.
                                LogUtil.logError("updateuserinfo", "errorcode:" + errorCode);
                            }

                        } catch (JSONException e) {
                            // A malformed response or a missing "error" key ends up here; the
                            // screen stays open without a message.
                            e.printStackTrace();
                        }
                    }
                });

    }


}
