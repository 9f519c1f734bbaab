package com.wdj.ad;

import static org.junit.Assert.assertEquals;

import com.norrifen.modifysbapp.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/** The Wandoujia search as the search screens use it, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class WDJmanagerTest {

    @Test
    public void searchFindsTheAppAndItsTappedUrlDownloads() throws Exception {
        TestSupport.startServer();
        AtomicReference<String> result = new AtomicReference<>();
        WDJmanager.getInstance().search("清理", new HttpCallBackInterface() {
            @Override
            public void onSuccess(String jsonArray) {
                result.set(jsonArray);
            }

            @Override
            public void onFailure(String error) {
                result.set("failed: " + error);
            }
        });
        TestSupport.waitUntil("the search", () -> result.get() != null);

        JSONArray apps = new JSONArray(result.get());
        assertEquals(1, apps.length());
        JSONObject app = apps.getJSONObject(0);
        assertEquals("清风清理大师", app.getString("title"));
        assertEquals("com.qingfeng.cleaner", app.getString("packageName"));

        HttpURLConnection download = (HttpURLConnection) new URL(
                WDJmanager.getInstance().getSearchDownUrl(app.getString("url"), "1")).openConnection();
        assertEquals(200, download.getResponseCode());
        long length = 0;
        try (InputStream in = download.getInputStream()) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                length += n;
            }
        }
        assertEquals(Long.parseLong(app.getString("FileSize")), length);
    }
}
