package com.norrifen.modifysbapp;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadService;
import com.norrifen.modifysbapp.activity.LoginActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.stubserver.ReplacementServer;
import com.tencent.assistant.AppSdkManager;
import com.tencent.assistant.protocol.auth.AuthManager;
import com.tencent.assistant.supersdk.APISDK;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the replacement server and waits for the app's asynchronous work. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The replacement server for this JVM, on the address the app's setting points at. Also hands
     * xUtils this test's Application (it keeps the first one it was given, and Robolectric makes
     * a new one for each test).
     */
    public static String startServer() {
        useThisTestsApp();
        try {
            return ReplacementServer.startOnce();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points xUtils at this test's Application. */
    public static void useThisTestsApp() {
        ReflectionHelpers.setStaticField(x.Ext.class, "app", RuntimeEnvironment.getApplication());
    }

    /**
     * Each test is a new start of the app's process, on a device with its own storage: the static
     * state that a process starts without (the download manager over the last test's database,
     * the download folder and the file provider's roots on the last test's storage, the pictures
     * picked in the last test) is dropped.
     */
    public static void newProcess() {
        DownloadManager last = ReflectionHelpers.getStaticField(DownloadManager.class, "instance");
        if (last != null) {
            try {
                last.getDb().close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadService.class, "downloadManager", null);
        AppConstants.downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VQS/down/";
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ListViewUtil.selectedImages.clear();
    }

    /**
     * The Tencent SDK as a new process has it before the app starts it: not started, not certified,
     * no manager, not signing in, so the app's start runs the SDK's start. Its singletons outlive an
     * app in this JVM: a start that failed while its sign-in went on left it certified but not
     * started, an SDK that has a manager is not started again, and a sign-in of the last test still
     * on its way keeps the new start from sending its own.
     */
    public static void newTencentSdk() {
        APISDK.getInstance().destory();
        noneState(ReflectionHelpers.getField(AuthManager.getInstance(), "certManager"));
        noneState(ReflectionHelpers.getField(AuthManager.getInstance(), "stateMachine"));
        ReflectionHelpers.setStaticField(AppSdkManager.class, "instance", null);
    }

    private static void noneState(Object stateHolder) {
        Enum<?> state = ReflectionHelpers.getField(stateHolder, "state");
        ReflectionHelpers.setField(stateHolder, "state", Enum.valueOf(state.getDeclaringClass().asSubclass(Enum.class), "STATE_NONE"));
    }

    /** Logs in with phone and password on the login screen, as a user does, until it closes. */
    public static void logIn(AppDriver driver, String phone, String password) {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        driver.type("login_username_et", phone);
        driver.type("login_password_et", password);
        driver.tap("login_login_tv");
        if (!driver.settleUntil(() -> !(driver.current() instanceof LoginActivity))) {
            fail("the login screen stayed");
        }
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
