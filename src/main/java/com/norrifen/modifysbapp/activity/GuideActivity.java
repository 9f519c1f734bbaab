/*
 * Runs the first guide step, a full-screen page where the user picks a gender and any number of
 * hobby tags. onCreate builds the views and fetches the hobby tags that fill the flow layout. It
 * also posts device details to the login endpoint, whose success handler stores the account fields
 * in preferences and registers push. The next button turns the chosen hobbies into a JSON array,
 * passes it with the gender to GuideActivity1, then finishes. The back key is swallowed, so the
 * next button is the only way out of this step.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.Hobby;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.BaseFlowLayout;
import com.norrifen.modifysbapp.view.SubjectGridView;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GuideActivity extends FragmentActivity implements View.OnClickListener {

    private SubjectGridView hobbyGrid;

    private LinearLayout boyLayout;

    private ImageView boyChooseIcon;
    private LinearLayout girlLayout;
    private ImageView girlChooseIcon;
    private ImageView nextButton;
    private ImageView boyIcon;
    private ImageView girlIcon;

    /**
     * Tag list from the last successful hobby response; null until one arrives.
     */
    private List<Hobby> hobbies = null;

    /**
     * "1" means girl and "0" means boy; it starts as girl, matching the girl icon that initViews
     * shows as chosen.
     */
    private String gender = "1";

    /**
     * Hobbies whose tags are currently toggled on; the next button reads this set.
     */
    HashSet<Hobby> selectedHobbies = new HashSet<Hobby>();

    private String emptyText = new String();

    /**
     * The next button fills this with one {type, relation_id} object per selected hobby, then
     * serialises it into selectedJsonText.
     */
    private JSONArray selectedJson = new JSONArray();
    private BaseFlowLayout tagLayout;
    private String selectedJsonText = "";

    private Handler handler = new Handler();

    boolean initialized = false;

    @SuppressLint("InlinedApi")
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.activity_guide);
        initViews();
        loadHobbies();
        reportDeviceAndLogin();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied when the window regains focus, because the system can clear
        // these visibility flags while it is away, for example when the bars are revealed.
        if (hasFocus)
            hideSystemUi();
    }

    public void hideSystemUi() {
        int apiVersion = Build.VERSION.SDK_INT;
        // IMMERSIVE_STICKY exists only from API 19, so older versions get LOW_PROFILE instead, and
        // there the hidden bars return on the first touch.
        int uiOptions = (apiVersion < 19) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    public void reportDeviceAndLogin() {
        // isRoot is sent as 1 for a rooted device and 0 otherwise.
        boolean isroot = PackageUtil.isRooted();
        int i;
        if (isroot) {
            i = 1;
        } else {
            i = 0;
        }
        // The IMEI and the device id are joined, passed through PackageUtil.hash and then
        // PackageUtil.encode, and sent under the key "imie".
        String contact = DeviceUtils.getImei(this) + DeviceUtils.getDeviceId(this);
        Map<String, Object> params = new HashMap<String, Object>();
        String imei = PackageUtil.hash(contact);
        String s = PackageUtil.encode(imei);
        params.put("imie", s);
        params.put("isRoot", i);
        // Manufacturer and model are joined with no separator.
        params.put("models", DeviceUtils.getManufacturer() + DeviceUtils.getModel());
        params.put("version", AppConstants.appVersion);
        // Errors, cancels and finish are all ignored, so a failed login leaves the stored
        // preferences unchanged.
        HttpUtils.post(AppConstants.loginPath, params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject result = JSON.parseObject(data);
                String errorString = result.getString("error");
                String amount = result.getString("amount");
                result.getString("point");
                // Only error "0" stores anything.
                if ("0".equals(errorString)) {
                    String u = result.getString("data");
                    UserInfo userInfo = JSON.parseObject(u, UserInfo.class);
                    // GuideActivity1 later sends the "uid" and "crc" written here, so it gets this
                    // login's values only if this response arrived before the user pressed next.
                    PrefsUtils.putString2("uid", userInfo.getUserid());
                    PrefsUtils.putString2("crc", userInfo.getCrc());
                    PrefsUtils.putString2("un", userInfo.getNickname());
                    PrefsUtils.putString2("ua", userInfo.getAvatar());
                    PrefsUtils.putString2("bind", userInfo.getBind_token());
                    String lockValue = userInfo.getSystem_lock_jianchi();
                    // An empty lock value leaves DownloadManager.defaultValue unchanged.
                    if (!ValidationUtils.isEmptyValue(lockValue)) {
                        DownloadManager.defaultValue = userInfo.getSystem_lock_jianchi();
                    }
                    String registId = userInfo.getUserid();
                    // Both the push alias and the topic are set to the user id under "vqsuser".
                    MiPushClient.setAlias(GuideActivity.this, registId, "vqsuser");
                    MiPushClient.subscribe(GuideActivity.this, registId, "vqsuser");

                    PrefsUtils.setFlag("isLogin", true);
                    // The first-login toast and the isFirstC flag need an amount that is non-empty
                    // and not "0"; for example, amount "50" shows "+50".
                    if (!"0".equals(amount) && ValidationUtils.isNotEmptyValue(amount)) {
                        ToastUtils.showToast(GuideActivity.this, "首次登陆金币+" + amount);
                        PrefsUtils.putBoolean2("isFirstC", true);
                    }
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

    private void loadHobbies() {
        // Sent with no parameters; a failed request is ignored, and the tag area stays empty.
        HttpUtils.get(AppConstants.fancyCategoryPath, null, new BaseCallback<String>() {
            @Override
            public void onSuccess(String data) {

                showHobbies(data);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    private void showHobbies(String response) {
        try {
            JSONObject result = JSON.parseObject(response);
            String errorString = result.getString("error");
            if ("0".equals(errorString)) {
                hobbies = JSONArray.parseArray(result.getString("data"), Hobby.class);

                // Existing tags are removed first, so a repeated response does not duplicate them.
                tagLayout.removeAllViews();
                for (int i = 0; i < hobbies.size(); i++) {

                    final Hobby hobby = hobbies.get(i);
                    // Inflating with the flow layout as parent, but not attached, gives the tag
                    // that layout's params; the next step adds it.
                    final TextView hobbyView = (TextView) LayoutInflater.from(this).inflate(R.layout.guide_item_hobby, tagLayout, false);
                    hobbyView.setText(hobbies.get(i).getTitle());
                    tagLayout.addView(hobbyView);
                    // Each listener captures its own Hobby and TextView, so a tap toggles that
                    // hobby in selectedHobbies and switches the tag between grey on the unselected
                    // background and white on the selected one.
                    hobbyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedHobbies.contains(hobby)) {
                                selectedHobbies.remove(hobby);
                                hobbyView.setTextColor(Color.parseColor("#999999"));
                                ListViewUtil.setBackgroundResource((getApplication()), hobbyView, R.drawable.shape_guide_lable1);
                            } else {
                                selectedHobbies.add(hobby);
                                hobbyView.setTextColor(Color.parseColor("#ffffff"));
                                ListViewUtil.setBackgroundResource((getApplication()), hobbyView, R.drawable.shape_guide_lable2);
                            }
                            // The next image is next1 while at least one hobby is selected and
                            // next otherwise; this changes only the look, because next also works
                            // with nothing selected.
                            if (selectedHobbies.size() > 0) {
                                ListViewUtil.setImageResource((getApplication()), nextButton, R.drawable.next1);
                            } else {
                                ListViewUtil.setImageResource((getApplication()), nextButton, R.drawable.next);
                            }
                        }
                    });
                }
            }
        } catch (Throwable e) {
            // A malformed response is only logged, and tags added before the failure stay in
            // place.
            e.printStackTrace();
        }
    }

    private void initViews() {
        boyLayout = (LinearLayout) findViewById(R.id.boy);
        boyChooseIcon = (ImageView) findViewById(R.id.boy_choose);
        girlLayout = (LinearLayout) findViewById(R.id.girl);
        girlChooseIcon = (ImageView) findViewById(R.id.girl_choose);
        // The girl mark and the girl1 image show at start to match the default gender "1".
        girlChooseIcon.setVisibility(View.VISIBLE);
        boyLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
        boyIcon = (ImageView) findViewById(R.id.boyIv);
        girlIcon = (ImageView) findViewById(R.id.girlIv);
        ListViewUtil.setImageResource((getApplication()), girlIcon, R.drawable.girl1);

        nextButton = (ImageView) findViewById(R.id.next);
        // The throttle drops a second tap within a second, so a quick double tap cannot start
        // GuideActivity1 twice.
        nextButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ListViewUtil.setImageResource((getApplication()), nextButton, R.drawable.next1);
                // Entries follow HashSet iteration order, not tap order; with nothing selected,
                // the extra "s" is "[]".
                for (Hobby hobby : selectedHobbies) {
                    JSONObject json = new JSONObject();
                    json.put("type", hobby.getType());
                    json.put("relation_id", hobby.getRelation_id());
                    selectedJson.add(json);
                }
                selectedJsonText = selectedJson.toString();
                Intent intent = new Intent(GuideActivity.this, GuideActivity1.class);
                intent.putExtra("s", selectedJsonText);
                intent.putExtra("gender", gender);
                startActivity(intent);
                // finish() drops this screen from the back stack once the next step has started.
                finish();
            }
        });

        tagLayout = (BaseFlowLayout) findViewById(R.id.tag_all);
    }


    @Override
    public void onClick(View view) {
        // Only the gender cards use this listener; each tap sets gender and switches both marks
        // and both images, so exactly one side shows as chosen.
        switch (view.getId()) {
            case R.id.boy:
                gender = "0";
                boyChooseIcon.setVisibility(View.VISIBLE);
                girlChooseIcon.setVisibility(View.INVISIBLE);
                ListViewUtil.setImageResource((getApplication()), boyIcon, R.drawable.boy1);
                ListViewUtil.setImageResource((getApplication()), girlIcon, R.drawable.girl11);
                break;
            case R.id.girl:
                gender = "1";
                girlChooseIcon.setVisibility(View.VISIBLE);
                boyChooseIcon.setVisibility(View.INVISIBLE);
                ListViewUtil.setImageResource((getApplication()), boyIcon, R.drawable.boy11);
                ListViewUtil.setImageResource((getApplication()), girlIcon, R.drawable.girl1);
                break;

            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means this step cannot be left with back.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Ignores clicks that come within a second of the last accepted one
    public static abstract class ThrottledClickListener implements View.OnClickListener {

        private static final int CLICK_INTERVAL_MS = 1000;

        /**
         * Static, so every ThrottledClickListener in the app shares one timestamp, and a tap on
         * one can block another.
         */
        private static long lastClickTime;

        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // The timestamp moves only on accepted taps: after an accepted tap at 10000, a tap at
            // 10999 is dropped and one at 11000 runs.
            if (now - lastClickTime >= CLICK_INTERVAL_MS) {
                lastClickTime = now;
                onThrottledClick(v);
            }
        }

        public abstract void onThrottledClick(View v);
    }
}
