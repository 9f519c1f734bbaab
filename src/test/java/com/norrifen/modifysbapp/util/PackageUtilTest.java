package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norrifen.download.DownloadInfo;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.config.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xutils.x;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageUtilTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // xUtils keeps the first Application it is given; each test has its own
        Field current = x.Ext.class.getDeclaredField("app");
        current.setAccessible(true);
        current.set(null, app);
        x.Ext.init(app);
        TestSupport.newProcess();
    }

    private static DownloadInfo download(String path) {
        DownloadInfo info = new DownloadInfo();
        info.setFileSavePath(path);
        info.setPackagename("com.example.game");
        return info;
    }

    @Test
    public void apkGoesToTheInstallerAndVqsOrSignatureCheckToInstallActivity() {
        DownloadInfo apk = download(AppConstants.downloadDir + "1.apk");
        PackageUtil.installApk(app, apk, false);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        DownloadInfo vqs = download(AppConstants.downloadDir + "2.vqs");
        PackageUtil.installApp(app, vqs, false);
        Intent unpack = shadowOf(app).getNextStartedActivity();
        assertEquals("com.norrifen.modifysbapp.activity.InstallActivity", unpack.getComponent().getClassName());
        assertEquals(vqs.getFileSavePath(), ((DownloadInfo) unpack.getSerializableExtra("d1")).getFileSavePath());

        PackageUtil.installDownload(app, apk, true);
        assertTrue(shadowOf(app).getNextStartedActivity().hasExtra("d2"));
    }
}
