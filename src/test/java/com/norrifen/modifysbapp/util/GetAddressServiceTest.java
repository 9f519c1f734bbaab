package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.norrifen.download.DownloadInfo;
import com.norrifen.download.DownloadManager;
import com.norrifen.download.DownloadStatus;
import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GetAddressServiceTest {

    @Test
    public void downloadsABaiduAppFromTheAddressItsApiSigns() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        AppInfo cleaner = new AppInfo();
        cleaner.setAppID("b21002");
        cleaner.setTitle("清风清理大师");
        cleaner.setPackName("com.qingfeng.cleaner");
        cleaner.setIsBaiduApp("1");
        cleaner.setFileSize("5M");
        app.startService(new Intent(app, GetAddressService.class).putExtra("app", cleaner));

        assertTrue(driver.settleUntil(() -> {
            DownloadInfo record = DownloadManager.findByAppId(cleaner);
            return record != null && record.getStatevalue() == DownloadStatus.FINISHED.value();
        }));
        DownloadInfo record = DownloadManager.findByAppId(cleaner);
        assertTrue(record.getUrl(), record.getUrl().contains("sign="));
        assertTrue(new File(record.getFileSavePath()).length() > 0);
    }
}
