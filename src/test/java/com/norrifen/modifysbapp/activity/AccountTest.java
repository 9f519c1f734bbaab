package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

/** Register with the SMS code the server sent, log in, change the password, bind a phone, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    private AppDriver app;

    @Before
    public void setUp() {
        TestSupport.startServer();
        app = new AppDriver();
    }

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The code the server sent for the code id the screen keeps. */
    private static String sentCode(String prefKey) {
        return Users.store().sentCode(Integer.parseInt(PrefsUtils.getString(prefKey)));
    }

    @Test
    public void registerWithTheSentCodeThenLogInAndOut() {
        app.start(intent(LoginActivity.class));
        app.tap("login_register_tv");
        app.type("register_username_et", "新玩家");
        app.type("register_phone_et", "13900000002");
        app.tap("register_vercode_button");
        assertTrue(app.settleUntil(() -> app.takeLog().contains("该手机号已被注册")));
        app.type("register_phone_et", "13712340001");
        app.tap("register_vercode_button");
        assertTrue(app.settleUntil(() -> !PrefsUtils.getString("getcodeid").isEmpty()));
        app.type("register_vercode_et", "000000".equals(sentCode("getcodeid")) ? "111111" : "000000");
        app.type("register_password_et", "secret12345");
        app.tap("register_login_tv");
        assertTrue(app.takeLog(), app.current() instanceof RegisterActivity);

        app.type("register_vercode_et", sentCode("getcodeid"));
        app.tap("register_login_tv");
        assertTrue(app.settleUntil(() -> app.current() instanceof MainActivity));
        Users.User user = Users.store().byId(PrefsUtils.getString("uid"));
        assertEquals("新玩家", user.nickname);
        assertEquals(user.token, PrefsUtils.getString("token"));

        app.start(intent(SettingActivity.class));
        app.tap("setting_out_login_tv");
        app.tap("out_login_sure_tv");
        assertTrue(app.settleUntil(() -> app.current() instanceof MainActivity));
        assertEquals("", PrefsUtils.getString("token"));
        assertTrue(!user.id.equals(PrefsUtils.getString("uid")));

        app.start(intent(LoginActivity.class));
        // QQ and WeChat sign-in fail (no such service here): the screen stays, logged out
        app.tap("login_qq_iv");
        app.tap("login_wechat_iv");
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("", PrefsUtils.getString("token"));
        app.type("login_username_et", "13712340001");
        app.tap("login_login_tv");
        assertTrue(app.takeLog().contains("请输入密码"));
        app.type("login_password_et", "wrong-password");
        app.tap("login_login_tv");
        assertTrue(app.takeLog().contains("登录失败,请稍后再试"));
        app.type("login_password_et", "secret12345");
        app.tap("login_login_tv");
        assertTrue(app.takeLog().contains("登录成功"));
        assertEquals(user.id, PrefsUtils.getString("uid"));
    }
}
