package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Forgot password, bind a phone from the settings, the system switches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    private AppDriver app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = new AppDriver();
    }

    private void codeSentTo(String prefKey) {
        assertTrue(app.settleUntil(() -> !PrefsUtils.getString(prefKey).isEmpty()));
    }

    private static String sentCode(String prefKey) {
        return Users.store().sentCode(Integer.parseInt(PrefsUtils.getString(prefKey)));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCodeThenLogsIn() {
        app.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.tap("login_forget_pw_tv");
        app.type("forget_phone_et", "13900000001");
        app.tap("forget_vercode_button");
        codeSentTo("fcodeid");
        app.type("forget_vercode_et", sentCode("fcodeid"));
        app.type("forget_password_et", "short");
        app.tap("forget_login_tv");
        assertTrue(app.takeLog().contains("密码格式不正确"));
        assertTrue(app.current() instanceof ForgetPasswordActivity);

        app.type("forget_password_et", "newpassword9");
        app.tap("forget_login_tv");
        assertTrue(app.settleUntil(() -> app.current() instanceof LoginActivity && app.find("13900000001") != null));
        app.tap("login_login_tv");
        assertTrue(app.takeLog().contains("登录成功"));
        assertEquals(Users.store().byMobile("13900000001").id, PrefsUtils.getString("uid"));
    }

    @Test
    public void deviceUserBindsAPhoneAndSwitchesUpdatePrompts() {
        app.launch();
        String uid = PrefsUtils.getString("uid");
        app.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        // the title row keeps clear of the status bar, which the screen draws over its top
        int[] title = new int[2];
        app.find("设置").getLocationInWindow(title);
        int statusBar = app.current().getResources().getDimensionPixelSize(
                app.current().getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(title[1] >= statusBar);
        app.tap("relaBind");
        assertTrue(app.current() instanceof BindPhoneActivity);
        app.type("register_phone_et", "13712340002");
        app.tap("register_vercode_button");
        codeSentTo("getcodeid");
        app.type("register_vercode_et", sentCode("getcodeid"));
        app.type("register_password_et", "bindpassword1");
        app.tap("txtBind");
        assertTrue(app.takeLog().contains("绑定成功"));
        assertEquals("13712340002", Users.store().byId(uid).mobile);
        assertEquals("13712340002", app.find("txtPhone") == null ? "" : PrefsUtils.getString("mobile"));

        app.tap("setting_set_layout");
        ListView rows = (ListView) app.find("listview");
        int row = 4 + rows.getHeaderViewsCount();
        rows.setSelection(row);
        app.settle(300);
        CheckBox updatePrompt = rows.getChildAt(row - rows.getFirstVisiblePosition()).findViewById(
                com.norrifen.modifysbapp.R.id.manager_system_set_switch_button);
        boolean was = PrefsUtils.getBoolean("system_set_item_app_upgrade_prompt_type");
        updatePrompt.performClick();
        assertEquals(!was, PrefsUtils.getBoolean("system_set_item_app_upgrade_prompt_type"));
    }
}
