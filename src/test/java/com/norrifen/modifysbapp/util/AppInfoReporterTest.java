package com.norrifen.modifysbapp.util;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.stubserver.DetailEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The device report (nothing in the app calls it): its encoded fields reach the server's address. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoReporterTest {

    @Test
    public void reportsTheDeviceToTheServer() {
        TestSupport.startServer();
        int before = DetailEndpoints.deviceReports().size();
        AppInfoReporter.reportAppInfo(RuntimeEnvironment.getApplication());
        TestSupport.waitUntil("the report", () -> DetailEndpoints.deviceReports().size() > before);
        List<String> fields = DetailEndpoints.deviceReports().get(before);
        assertEquals(10, fields.size());
        assertEquals("Android", fields.get(5));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), fields.get(6));
        assertEquals(Build.MODEL, fields.get(8));
    }
}
