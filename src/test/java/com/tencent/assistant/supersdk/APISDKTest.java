package com.tencent.assistant.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.stubserver.ReplacementServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

/** The Tencent SDK as VqsApp starts it: a category's apps (request type 1) from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class APISDKTest {

    /** The app starts the SDK as it starts, before a test runs: the server must be up by then. */
    @BeforeClass
    public static void serverFirst() throws Exception {
        ReplacementServer.startOnce();
    }

    @Test
    public void categoryRequestListsTheCategorysApps() {
        TestSupport.startServer();
        TestSupport.waitUntil("the SDK's start", () -> APISDK.getInstance().dataGetter() != null);

        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<Integer> status = new AtomicReference<>();
        APISDK.getInstance().dataGetter().request(1, "{\"categoryKey\":\"工具\",\"pageContext\":\"\",\"pageSize\":10}",
                (seq, cmdId, retCode, json) -> {
                    status.set(retCode);
                    answer.set(json);
                });
        TestSupport.waitUntil("the category's apps", () -> status.get() != null);

        assertEquals(0, (int) status.get());
        JSONObject page = JSON.parseObject(answer.get());
        assertFalse(page.getBoolean("hasNext"));
        JSONArray apps = page.getJSONArray("appList");
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < apps.size(); i++) {
            names.add(apps.getJSONObject(i).getString("appName"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("蓝木便签", "清风清理大师", "松鼠输入法")), names);
    }
}
