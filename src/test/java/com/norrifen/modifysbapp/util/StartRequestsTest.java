package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.common.Callback;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The start's requests through the app's HttpUtil against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartRequestsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.startServer();
        x.Ext.init((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void deviceLoginKeepsOneUserPerDevice() {
        JSONObject first = post(AppConstants.LOGIN_URL, "imie", "start-test-device-a", "isRoot", 0, "models", "x", "version", AppConstants.VERSION);
        assertEquals("0", first.getString("error"));
        UserInfo user = JSON.parseObject(first.getString("data"), UserInfo.class);
        assertNotEquals("0", first.getString("amount"));

        JSONObject again = post(AppConstants.loginPath, "imie", "start-test-device-a");
        assertEquals(user.getUserid(), JSON.parseObject(again.getString("data"), UserInfo.class).getUserid());
        assertEquals("0", again.getString("amount"));

        JSONObject other = post(AppConstants.loginPath, "imie", "start-test-device-b");
        assertNotEquals(user.getUserid(), JSON.parseObject(other.getString("data"), UserInfo.class).getUserid());
    }

    @Test
    public void tokenCheckNeedsTheSignOfTheUsersToken() {
        UserInfo user = JSON.parseObject(post(AppConstants.LOGIN_URL, "imie", "start-test-token").getString("data"), UserInfo.class);
        String uid = user.getUserid();
        String token = user.getToken();
        // as ActivityModify.verifyToken signs
        String sign = HashUtils.md5HexSimple(AppConstants.VERSION + AppConstants.SIGN_SALT + uid + token);

        assertEquals(0, post(AppConstants.CHECK_TOKEN_URL, "userid", uid, "token", token, "sign", sign).getIntValue("error"));
        assertNotEquals(0, post(AppConstants.CHECK_TOKEN_URL, "userid", uid, "token", token, "sign", sign + "0").getIntValue("error"));
        String otherSign = HashUtils.md5HexSimple(AppConstants.VERSION + AppConstants.SIGN_SALT + uid + "other");
        assertNotEquals(0, post(AppConstants.yzLoginPath, "userid", uid, "token", "other", "sign", otherSign).getIntValue("error"));
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        JSONObject update = post(AppConstants.appUpdatePath, "version", AppConstants.appVersion, "qudao", AppConstants.channelId);
        assertEquals("0", update.getString("error"));
        JSONObject data = update.getJSONObject("data");
        File apk = download(data.getString("downUrl"), new File(folder.getRoot(), "80103.apk"));
        assertEquals(data.getString("md5"), HashUtils.fileMd5(apk));

        assertNotEquals("0", post(AppConstants.appUpdatePath, "version", "99.0", "qudao", AppConstants.channelId).getString("error"));
    }

    private static JSONObject post(String path, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        Result<String> body = new Result<String>() { };
        HttpUtil.post(path, params, body);
        return JSON.parseObject(body.await(path));
    }

    private static File download(String url, File to) {
        Result<File> file = new Result<File>() { };
        HttpUtils.download(url, to.getAbsolutePath(), file);
        return file.await(url);
    }

    /** What a request delivered to its callback (made as a subclass that names T, for xUtils); an error fails the test. */
    private static class Result<T> implements Callback.CommonCallback<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(T result) {
            value.set(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            value.set(ex);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        @SuppressWarnings("unchecked")
        T await(String what) {
            TestSupport.waitUntil(what, () -> value.get() != null);
            if (value.get() instanceof Throwable) {
                throw new AssertionError(what, (Throwable) value.get());
            }
            return (T) value.get();
        }
    }
}
