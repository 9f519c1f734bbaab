package com.dorlarex.dorlarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Baidu API demo screen: its board button shows a board page answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void boardButtonShowsTheBoardsSecondPage() {
        TestSupport.startServer();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(com.norrifen.modifysbapp.R.id.baidu_demo_board_btn).performClick();
        TestSupport.waitUntil("the board's toast", () -> ShadowToast.getTextOfLatestToast() != null);

        JSONObject answer = JSON.parseObject(ShadowToast.getTextOfLatestToast());
        assertEquals(0, answer.getIntValue("statuscode"));
        // board "2" holds all twelve apps; page 1 (0-based) is the second six
        JSONArray apps = answer.getJSONObject("result").getJSONArray("apps");
        assertEquals(6, apps.size());
        for (int i = 0; i < apps.size(); i++) {
            assertTrue(apps.getJSONObject(i).getString("download_url").contains("/store/apk?store=baidu&pkg="));
        }
    }
}
