package com.norrifen.modifysbapp.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.MainActivity;
import com.norrifen.modifysbapp.activity.OtherPersonalTrendsActivity;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The H5 community page (the server's yule_url), with the app's user handed to it and its calls back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InteractiveFragment2Test {

    @Test
    public void thePageGetsTheUserAndOpensTheUsersPosts() throws Exception {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.launch();
        MainActivity main = (MainActivity) driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        InteractiveFragment2 page = new InteractiveFragment2();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = page.getView().findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(AppConstants.apiHost + "/web/yule", shadow.getLastLoadedUrl());
        // the page has loaded (the browser's part), then its script calls the app
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:test1('" + PrefsUtils.getString("uid") + "'"));
        assertTrue(driver.js("Test1", "addComment", "2", PrefsUtils.getString("uid"), "0", ""));
        assertTrue(driver.current() instanceof OtherPersonalTrendsActivity);
        assertEquals(PrefsUtils.getString("uid"), driver.current().getIntent().getStringExtra("userid"));
    }
}
