/*
 * Runs the app's main screen: a bottom tab bar whose four tabs each show one fragment in the
 * content container, plus sign-in and runtime permission handling. onCreate builds the UI, then
 * either checks a stored token with the server or logs in directly, and a rejected or failed check
 * falls through to login(). A successful login stores the returned user fields in preferences and
 * registers the user id with push. Every tab change goes through showFragment, which adds each
 * fragment only once and hides the others. onResume asks for missing permissions until one result
 * comes back not fully granted, then shows a settings dialog and stops asking.
 */
package com.norrifen.modifysbapp.modify;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.download.DownloadManager;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.app.StatusBarHelper;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.fragment.shaobing.BTGameNewFragment;
import com.norrifen.modifysbapp.fragment.shaobing.GameNewsFragment;
import com.norrifen.modifysbapp.fragment.shaobing.GameSelectFragment;
import com.norrifen.modifysbapp.fragment.shaobing.HomeHanlderFragment;
import com.norrifen.modifysbapp.tablayout.TabLayoutBuilder;
import com.norrifen.modifysbapp.tablayout.XTabLayout;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.UpdateManager;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面
 *
 */
public class ActivityModify extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Fragments in tab order; index i matches tab i and titles[i] and icons[i] in
     * setupBottomNavigation.
     */
    private LinearLayout headLayout;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Fragments already added to the container, so showFragment adds each one only once.
     */
    private ArrayList<Fragment> shownFragments = new ArrayList<>();
    private TabLayoutBuilder bottomNavigation;
    /**
     * Time in milliseconds of the back press that opened the current exit window; it starts at
     * zero, so the first press always shows the hint.
     */
    private long lastBackPressTime;
    /**
     * Set to true once a login reply reports success.
     */
    private boolean loggedIn = false;
    /**
     * Sent as the mobile parameter on login and stays empty within this class.
     */
    private String mobile = "";

    /**
     * Stores nothing and does not call the superclass, so no view or fragment state is put into
     * the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {

    }

    /**
     * On KitKat and later the status bar is made translucent first, then StatusBarHelper tints it
     * with the home red colour.
     */
    private void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setTintEnabled(true);
        statusBarHelper.setTintResource(R.color.red_home);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean isTranslucentStatus) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int value = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Setting or clearing only this bit leaves all other window flags as they were.
        if (isTranslucentStatus) {
            attributes.flags |= value;
        } else {
            attributes.flags &= ~value;
        }
        // The changed attributes have to be written back for the flag to take effect.
        window.setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or Android throws an exception.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initStatusBar();

        setContentView(R.layout.activity_main2);
        initUi();

        // A stored token is checked with the server first; with no token a fresh login starts at
        // once.
        if (ValidationUtils.isNotEmpty(PrefsUtils.getString("token"))) {
            verifyToken();
        } else {
            login();
        }

        // The update check runs on every create, whatever the login outcome.
        initSdks();
    }

    /**
     * Sends uid and token with a sign that is the MD5 hex of version, salt, uid and token joined
     * in that order. A non-zero error or a failed request both lead to login(), while error 0
     * keeps the stored session.
     */
    public void verifyToken() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("token", PrefsUtils.getString("token"));
        params.put("sign", HashUtils.md5HexSimple(AppConstants.VERSION + AppConstants.SIGN_SALT
                + PrefsUtils.getString("uid") + PrefsUtils.getString("token")));
        HttpUtil.request(AppConstants.CHECK_TOKEN_URL, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // getIntValue gives 0 when error is absent, so a reply without that field counts
                // as valid.
                int err = JSON.parseObject(result).getIntValue("error");
                if (err != 0) {
                    login();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                login();
            }
        });
    }

    private void initSdks() {
        UpdateManager.checkUpdate(this, "0");
    }


    /**
     * Views must be bound before the tabs are set up, and fragments must exist before
     * setupBottomNavigation loops over them. The listener is added last, so the tab 0 selection
     * during setup shows its fragment through selectTab only, not a second time through the
     * listener.
     */
    private void initUi() {
        bindViews();
        addFragments();
        setupBottomNavigation();
        addTabListener();
    }

    private void bindViews() {
        bottomNavigation = (TabLayoutBuilder) findViewById(R.id.main_bottom_navigation);
        headLayout = (LinearLayout) findViewById(R.id.main_head_layout);
    }

    /**
     * This order fixes the tab order, and position 0 is the fragment shown first.
     */
    private void addFragments() {
        fragments.add(new GameSelectFragment());
        fragments.add(new GameNewsFragment());
        fragments.add(new HomeHanlderFragment());
        fragments.add(new BTGameNewFragment());
    }

    private void setupBottomNavigation() {
        // Both entries are passed to every TabItem as its two text colours, dark grey and white.
        int[] colors = new int[]{0xFF333333, 0xFFFFFFFF};
        // Icons and titles are indexed by fragment position, so each array needs at least four
        // entries or the loop throws ArrayIndexOutOfBoundsException.
        int[] icons = new int[]{R.drawable.heart_selector,
                R.drawable.mine_selector,
                R.drawable.ring_selector, R.drawable.diamond_selector};

        String[] titles = getResources().getStringArray(R.array.BOTTOM_NAVIGATION_TITLE);

        bottomNavigation.setTextSize(12.0F);

        bottomNavigation.setBottomMargin(2);

        for (int i = 0; i < fragments.size(); i++) {
            bottomNavigation.addTab(bottomNavigation.newTab());
            bottomNavigation.setTabItem(new TabLayoutBuilder.TabItem(titles[i], icons[i],
                    colors[0], colors[1]));
        }
        // build() runs after all tabs are added, and selectTab(0) runs after build so that tab 0
        // exists.
        bottomNavigation.build();
        selectTab(0);
    }

    /**
     * A null tab, as for a position out of range, is skipped and no fragment is shown.
     */
    private void selectTab(int position) {
        XTabLayout.Tab tab = bottomNavigation.getTabAt(position);
        if (tab != null) {
            tab.select();
            showFragment(position);
        }
    }

    private void showFragment(int position) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = fragments.get(position);

        // The first display adds the fragment to the R.id.content container; later displays only
        // show it, so each fragment instance is kept across tab switches.
        if (!shownFragments.contains(fragment)) {
            transaction.add(R.id.content, fragment).show(fragment);
            shownFragments.add(fragment);
        }

        transaction.show(fragment);
        // Hides every fragment whose index differs from position; for example, showing position 2
        // hides 0, 1 and 3.
        for (int i = 0; i < fragments.size(); i++) {
            if (i != position) {
                transaction.hide(fragments.get(i));
            }
        }
        // commit() schedules the transaction, so the change is applied on a later main-thread pass
        // rather than immediately.
        transaction.commit();
    }

    private void addTabListener() {
        bottomNavigation.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });
    }


    // 点击退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the recorded one shows a hint and records the time,
            // while a press within 2000 ms exits. For example, presses at t=0 and t=1500 exit, but
            // presses at t=0 and t=2500 show the hint twice.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(ActivityModify.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Analytics is told before the process is killed, since nothing runs after
                // killProcess.
                MobclickAgent.onKillProcess(getApplicationContext());
                Process.killProcess(Process.myPid());
                System.exit(0);
            }

            // Back presses are always consumed here, so the default finish never runs.
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    /**
     * Builds a device profile and posts it to the login URL: root flag as 1 or 0, device id plus
     * mark passed through two encoding steps, brand plus model, app version and mobile.
     */
    private void login() {
        boolean rooted = PackageUtil.isRooted();
        int isRoot = rooted ? 1 : 0;
        String imie = DeviceUtils.getDeviceId(ActivityModify.this) + DeviceUtils.getDeviceMark(ActivityModify.this);
        String imie2 = PackageUtil.encodeFirst(imie);
        String newAos = PackageUtil.encodeSecond(imie2);
        Map<String, Object> params = new HashMap<>();
        params.put("imie", newAos);

        params.put("isRoot", isRoot);
        String models = DeviceUtils.getBrand() + DeviceUtils.getModel();

        params.put("models", models);
        params.put("version", AppConstants.VERSION);
        params.put("mobile", mobile);
        HttpUtil.request(AppConstants.LOGIN_URL, params, new CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure only logs and shows a toast; there is no retry, and stored values are
                // left unchanged.
                LogUtil.log("login", String.valueOf(ex));
                ToastUtils.showToast(ActivityModify.this, "登录失败，请检查网络后重试");
            }

            @Override
            public void onSuccess(String response) {
                LogUtil.log("login", response);
                JSONObject json = JSON.parseObject(response);
                String error = json.getString("error");
                String amount = json.getString("amount");
                String point = json.getString("point");
                // error is compared as a string, so only an exact "0" counts as success; amount is
                // read before this check.
                if ("0".equals(error)) {
                    String data = json.getString("data");
                    UserInfo userInfo = JSON.parseObject(data, UserInfo.class);
                    loggedIn = true;
                    PrefsUtils.putString2("uid", userInfo.getUserid());
                    PrefsUtils.putString2("crc", userInfo.getCrc());
                    PrefsUtils.putString2("un", userInfo.getNickname());
                    PrefsUtils.putString2("ua", userInfo.getAvatar());
                    PrefsUtils.putString2("bind",
                            userInfo.getBind_token());
                    PrefsUtils.putString2("level", userInfo.getLevel());

                    // Token and mobile are cleared right after the user fields are stored.
                    PrefsUtils.putString2("token", "");
                    PrefsUtils.putString2("mobile", "");
                    // DownloadManager.defaultValue is overwritten only by a non-empty value, so an
                    // empty field keeps the previous one.
                    if (!ValidationUtils.isEmpty(userInfo.getSystem_lock_jianchi())) {
                        DownloadManager.defaultValue = userInfo
                                .getSystem_lock_jianchi();
                    }
                    // The user id serves both as the push alias and as the subscribed topic.
                    MiPushClient.setAlias(ActivityModify.this,
                            userInfo.getUserid(), "vqsuser");
                    MiPushClient.subscribe(ActivityModify.this,
                            userInfo.getUserid(), "vqsuser");
                    PrefsUtils.setFlag("isLogin", true);
                    // The reward toast shows only for an amount that is non-empty and not "0"; for
                    // example, "50" shows "+50" and sets isFirstC.
                    if (!"0".equals(amount) && ValidationUtils.isNotEmpty(amount)) {
                        ToastUtils.showToast(ActivityModify.this, "首次登陆金币+" + amount);
                        PrefsUtils.putBoolean2("isFirstC", true);
                    }
                }

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Stays true until a permission result is not fully granted, after which onResume stops
     * asking.
     */
    private boolean permissionCheckPending = true;

    protected String[] requiredPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from the system dialog or settings runs the
        // check again while it is still pending.
        if (permissionCheckPending) {
            requestPermissions(requiredPermissions);
        }
    }

    /**
     * Requests only what filterDeniedPermissions returns, and an empty list sends no request.
     */
    private void requestPermissions(String... permissions) {
        List<String> deniedPermissions = this.filterDeniedPermissions(permissions);
        if (deniedPermissions != null && deniedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    private List<String> filterDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(per);
            } else {
                // A granted permission is still put in the list when
                // shouldShowRequestPermissionRationale returns true for it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                    deniedPermissions.add(per);
                }
            }
        }
        return deniedPermissions;
    }

    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * Returns true for an empty array, so an interrupted request with no results counts as
     * granted.
     */
    private boolean allGranted(int[] grantResults) {
        boolean allGranted = true;
        for (int per : grantResults) {
            if (per != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or with every permission granted, are ignored and
        // permissionCheckPending stays true.
        if (requestCode == PERMISSION_REQUEST_CODE && !allGranted(grantResults)) {
            showPermissionDialog();
            permissionCheckPending = false;
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限。");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // The dialog cannot be cancelled, so it can only be left through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        // Opens this app's system details page through a package: URI built from its own package
        // name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
