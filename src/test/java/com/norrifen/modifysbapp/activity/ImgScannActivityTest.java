package com.norrifen.modifysbapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The full-screen pictures, opened from a game page's screenshots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImgScannActivityTest {

    @Test
    public void showsTheTappedScreenshotAndSwipesOn() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppContentPagerActivity.class).putExtra("appId", "1002"));
        assertTrue(driver.settleUntil(() -> driver.find("content_imgs_recyclerview") != null
                && ((RecyclerView) driver.find("content_imgs_recyclerview")).getChildCount() == 3));
        RecyclerView shots = (RecyclerView) driver.find("content_imgs_recyclerview");
        shots.getChildAt(1).findViewById(R.id.content_detail_item_img).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof ImgScannActivity);
        TextView indicator = (TextView) driver.find("img_scann_indicator_tv");
        assertEquals("2/3", indicator.getText().toString());

        ((ViewPager) driver.find("img_scann_viewpager")).setCurrentItem(2);
        driver.settle(1000);
        assertEquals("3/3", indicator.getText().toString());
        // the pictures arrive from the server
        ViewPager pager = (ViewPager) driver.find("img_scann_viewpager");
        assertTrue(driver.settleUntil(() -> ((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable() != null));
    }
}
