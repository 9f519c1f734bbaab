package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.*;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionInfo;
import com.norrifen.stubserver.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** The click router: each code opens its screen with the extras it builds. */
@RunWith(RobolectricTestRunner.class)
public class AppNavigatorTest {

    private Activity context;

    @Before
    public void setUp() {
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent opens(Class<?> screen, String... extras) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
        }
        return intent;
    }

    private void type(String code) {
        AppNavigator.handleTypeClick(context, "标题", code);
    }

    @Test
    public void typeCodesOpenTheirScreens() throws Exception {
        type("1");  opens(HotActivityActivity.class);
        type("2");  opens(PojieContentActivity.class, "title", "标题", "type", "2");
        type("3");  opens(NewGameRankActivity.class);
        type("4");  opens(PojieContentActivity.class, "type", "4");
        type("5");  opens(TaskDownActivity.class);
        type("6");  opens(OpenServiceActivity.class);
        type("9");  opens(PingceActivity.class);
        type("12"); opens(GameTopActivity.class, "title", "标题", "type", "12");
        type("14"); opens(SubjectActivity.class, "class", "subject");
        type("15"); opens(GameTopActivity.class, "type", "11");
        type("17"); assertEquals("dj", ((PositionInfo) opens(SingleGameActivity.class).getSerializableExtra("info")).getPageType());
        type("16"); assertEquals("home", ((PositionInfo) opens(WebGameActivity.class).getSerializableExtra("info")).getPageType());
        type("18"); opens(NewGameActivity.class, "position", "3");
        type("19"); opens(LatestRankActivity.class);
        type("20"); opens(HotRankActivity.class);
        type("21"); assertNull(opens(NewGameActivity.class).getStringExtra("position"));
        type("7");  assertEquals("功能开发中...", ShadowToast.getTextOfLatestToast());
        type("0");  assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the game centre: a page of the server, signed for the user
        TestSupport.startServer();
        PrefsUtils.putString2("uid", Users.store().create("玩家").id);
        type("8");
        String url = opens(SDKWebViewActivity.class).getStringExtra("url");
        assertTrue(url.startsWith(AppConstants.apiHost + "/index.php/cps/index/index/uid/" + PrefsUtils.getString("uid") + "/channel/149/sign/"));
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        assertEquals(403, ((HttpURLConnection) new URL(url.replaceAll("sign/.*", "sign/0")).openConnection()).getResponseCode());
    }

    @Test
    public void entriesOpenTheirScreens() {
        PositionInfo info = new PositionInfo();
        AppNavigator.handleInfoClick(context, info, "8");
        opens(H5Activity.class);
        AppNavigator.handleInfoClick(context, info, "0");
        assertEquals(info.getTitle(), ((PositionInfo) opens(HomeHanlderActivity.class).getSerializableExtra("info")).getTitle());
        info.setData_from("2");
        AppNavigator.handleInfoClick(context, info, "0");
        opens(TaskDownActivity.class);

        AppInfo3 entry = JSON.parseObject("{id:'5',appID:'1001',newsId:'7',haoid:'8',goods_id:'9',url:'u',title:'t',android_sign:'6',modelid:'12'}", AppInfo3.class);
        AppNavigator.handleItemClick(context, "1", entry);  opens(AppContentPagerActivity.class, "appId", "1001", "other", "4");
        AppNavigator.handleItemClick(context, "2", entry);  opens(AppContentPagerActivityH5.class, "appId", "1001", "other", "3");
        AppNavigator.handleItemClick(context, "3", entry);  opens(CompilationsContentActivity.class, "compilationsID", "5");
        AppNavigator.handleItemClick(context, "4", entry);  opens(InformationAvticity.class, "newsId", "7");
        AppNavigator.handleItemClick(context, "5", entry);  opens(SysActivityActivity.class, "activityId", "5");
        AppNavigator.handleItemClick(context, "7", entry);  opens(GameGiftDetailsActivity.class, "gifId", "8");
        AppNavigator.handleItemClick(context, "8", entry);  opens(WelfareContentActivity.class, "gifId", "9");
        AppNavigator.handleItemClick(context, "9", entry);  opens(MychoujiangActivity.class, "url", "u");
        AppNavigator.handleItemClick(context, "10", entry); opens(OpenServiceActivity.class);

        app("{modelid:'1',appID:'3'}");                        opens(InformationAvticity.class, "newsId", "3");
        app("{modelid:'12',appID:'1001',apkid:'wandou'}");     assertEquals("1001", ((AppInfo) opens(AppContentPagerActivityorWandou.class).getSerializableExtra("app")).getAppID());
        app("{modelid:'17',appID:'4'}");                       opens(GameGiftDetailsActivity.class, "gifId", "4");
        app("{modelid:'21',appID:'6'}");                       opens(CompilationsContentActivity.class, "compilationsID", "6", "otherID", "2");
        app("{modelid:'12',appID:'1',islink:'1',url:'w'}");   opens(MyWebViewActivity.class, "url", "w");
    }

    private void app(String json) {
        AppNavigator.handleAppClick(JSON.parseObject(json, AppInfo.class), context);
    }
}
