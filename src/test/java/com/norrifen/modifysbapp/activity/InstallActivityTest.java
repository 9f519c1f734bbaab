package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.norrifen.download.DownloadInfo;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unpacksAVqsGameBehindTheNetworkCutAndOpensTheInstaller() throws Exception {
        AppDriver driver = new AppDriver();
        File vqs = new File(AppConstants.downloadDir, "1005.vqs");
        vqs.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vqs))) {
            zip.putNextEntry(new ZipEntry("game.apk"));
            zip.write(new byte[2048]);
            zip.putNextEntry(new ZipEntry("Android/obb/com.ex.big/main.1.com.ex.big.obb"));
            zip.write(new byte[4096]);
        }
        driver.start(new Intent(app, InstallActivity.class).putExtra("d1", download(vqs)));
        StringBuilder log = new StringBuilder();
        assertTrue(driver.settleUntil(() -> log.append(driver.takeLog()).indexOf("application/vnd.android.package-archive") >= 0));

        assertTrue(log.toString().contains("[service] MyVpnService"));
        assertTrue(log.toString().contains("/VQS/DOWN/1005.apk"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.ex.big/main.1.com.ex.big.obb").exists());
        assertFalse(driver.current() instanceof InstallActivity);
    }

    @Test
    public void anAppSignedOtherwiseIsUninstalledFirst() throws Exception {
        AppDriver driver = new AppDriver();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ex.big";
        installed.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).installPackage(installed);
        File apk = driver.putFile("VQS/down/1005.apk", 2048);
        driver.start(new Intent(app, InstallActivity.class).putExtra("d2", download(apk)));
        assertNotNull(driver.find("安装该软件需要先卸载原有的软件"));
        driver.takeLog();
        driver.tap("确定");
        assertTrue(driver.takeLog().contains("act=android.intent.action.DELETE dat=package: flg=0x10000000 } package:com.ex.big"));
    }

    private static DownloadInfo download(File file) {
        DownloadInfo info = new DownloadInfo();
        info.setLabel("1005");
        info.setPackagename("com.ex.big");
        info.setFileSavePath(file.getAbsolutePath());
        return info;
    }
}
