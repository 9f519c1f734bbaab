package com.norrifen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HashUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.stubserver.DownloadEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    private String server;

    /** A view holder that remembers the file it was handed and whether an error reached it. */
    static class Holder extends DownloadCallbackAdapter {
        File file;
        Throwable error;

        @Override
        public void onSuccess2(File file) {
            this.file = file;
        }

        @Override
        public void onError2(Throwable ex, boolean isOnCallback) {
            error = ex;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // xUtils keeps the first Application it is given; each test has its own
        Field current = x.Ext.class.getDeclaredField("app");
        current.setAccessible(true);
        current.set(null, app);
        x.Ext.init(app);
        PrefsUtils.init(app);
    }

    @After
    public void tearDown() throws Exception {
        // the manager is a singleton over this test's database
        DownloadManager.getInstance().getDb().close();
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private AppInfo app(String id, String md5, String... files) {
        AppInfo app = new AppInfo();
        app.setAppID(id);
        app.setTitle("game " + id);
        app.setPackName("com.example.game" + id);
        app.setDownUrl_arr(DownloadEndpoints.urls(server, files));
        app.setMd5(md5);
        return app;
    }

    private static void waitFor(String id, DownloadStatus status) {
        TestSupport.waitUntil(id + " " + status, () -> DownloadManager.findByLabel(id) != null
                && DownloadManager.findByLabel(id).getStatevalue() == status.value());
    }

    @Test
    public void downloadsTheFileAndMarksTheRecordFinished() throws Exception {
        Holder holder = new Holder();
        DownloadService.getInstance().addDownload(app("1001", DownloadEndpoints.md5("1001.apk"), "1001.apk"), holder);

        waitFor("1001", DownloadStatus.FINISHED);
        DownloadInfo record = DownloadManager.findByLabel("1001");
        assertEquals(100, record.getProgress());
        assertEquals(DownloadEndpoints.md5("1001.apk"), HashUtils.fileMd5(new File(record.getFileSavePath())));
        assertEquals(record.getFileSavePath(), holder.file.getAbsolutePath());
        DownloadInfo stored = DownloadManager.getInstance().getDb().selector(DownloadInfo.class)
                .where("label", "=", "1001").findFirst();
        assertEquals(DownloadStatus.FINISHED.value(), stored.getStatevalue());
    }

    @Test
    public void pausedDownloadResumesToTheEnd() {
        DownloadManager manager = DownloadService.getInstance();
        manager.addDownload(app("2002", DownloadEndpoints.md5("slow.apk"), "slow.apk"), null);
        waitFor("2002", DownloadStatus.STARTED);

        manager.pauseDownload(DownloadManager.findByLabel("2002"));
        waitFor("2002", DownloadStatus.STOPPED);
        manager.resumeDownload(DownloadManager.findByLabel("2002"), null, false);

        waitFor("2002", DownloadStatus.FINISHED);
        DownloadInfo record = DownloadManager.findByLabel("2002");
        assertEquals(DownloadEndpoints.md5("slow.apk"), HashUtils.fileMd5(new File(record.getFileSavePath())));
    }

    @Test
    public void atMostThreeDownloadsRunAtOnce() {
        DownloadManager manager = DownloadService.getInstance();
        for (String id : new String[]{"7001", "7002", "7003", "7004"}) {
            manager.addDownload(app(id, DownloadEndpoints.md5("slow.apk"), "slow.apk"), null);
        }
        TestSupport.waitUntil("three running", () -> count(DownloadStatus.STARTED) == 3);
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitUntil("a while", () -> System.currentTimeMillis() > end);
        assertEquals(3, count(DownloadStatus.STARTED));
        assertEquals(1, count(DownloadStatus.WAITING));
        TestSupport.waitUntil("all finished", () -> count(DownloadStatus.FINISHED) == 4);
    }

    private static int count(DownloadStatus status) {
        int n = 0;
        for (DownloadInfo info : DownloadManager.getInstance().getDownloadList()) {
            n += info.getStatevalue() == status.value() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void failedAddressFallsBackToTheNextOne() {
        Holder holder = new Holder();
        DownloadService.getInstance().startDownload(app("3003", DownloadEndpoints.md5("3003.apk"), "broken.apk", "3003.apk"), holder);

        waitFor("3003", DownloadStatus.FINISHED);
        assertEquals(1, DownloadManager.findByLabel("3003").getDownloadNO());
        assertNull(holder.error);
        assertEquals(DownloadEndpoints.md5("3003.apk"), HashUtils.fileMd5(holder.file));
    }

    @Test
    public void lastFailedAddressOrWrongMd5EndsInError() {
        Holder missing = new Holder();
        DownloadService.getInstance().addDownload(app("4004", "", "missing.apk"), missing);
        waitFor("4004", DownloadStatus.ERROR);
        assertEquals(0, DownloadManager.findByLabel("4004").getDownloadNO());

        Holder corrupt = new Holder();
        DownloadService.getInstance().addDownload(app("5005", "0123456789abcdef0123456789abcdef", "5005.apk"), corrupt);
        waitFor("5005", DownloadStatus.ERROR);
        assertFalse(new File(DownloadManager.findByLabel("5005").getFileSavePath()).exists());
        assertNull(corrupt.file);
    }

    @Test
    public void installAndRemovalOfTheDownloadedPackageMoveTheRecord() {
        DownloadService.getInstance().addDownload(app("6006", "", "6006.apk"), null);
        waitFor("6006", DownloadStatus.FINISHED);

        // Robolectric registers manifest receivers without their data scheme, so the broadcast
        // is handed to the receiver directly
        Application app = RuntimeEnvironment.getApplication();
        PackageReceiver receiver = new PackageReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game6006")));
        assertEquals(DownloadStatus.INSTALLED.value(), DownloadManager.findByLabel("6006").getStatevalue());

        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game6006")));
        assertEquals(DownloadStatus.INIT.value(), DownloadManager.findByLabel("6006").getStatevalue());
    }
}
