package com.norrifen.modifysbapp.imgscann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.CommentActivity;
import com.norrifen.modifysbapp.util.ListViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumActivityTest {

    @Test
    public void picksPicturesFromTheDeviceAndHandsThemToTheComment() throws Exception {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        File first = driver.putImage("DCIM/Camera/a.png");
        File second = driver.putImage("Pictures/Screenshots/s.png");
        driver.start(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("gameId", "1001"));
        driver.pick("public_img_gridview", 0);
        assertTrue(driver.current() instanceof AlbumActivity);
        assertEquals(2, ((GridView) driver.find("album_gridview")).getCount());

        toggle(driver, 0);
        toggle(driver, 1);
        driver.tap("album__sureselectTv");
        assertTrue(driver.current() instanceof CommentActivity);
        assertEquals(2, ListViewUtil.selectedImages.size());
        assertEquals(second.getAbsolutePath(), ListViewUtil.selectedImages.get(0).imagePath);
        assertEquals(first.getAbsolutePath(), ListViewUtil.selectedImages.get(1).imagePath);
        assertEquals(3, ((GridView) driver.find("public_img_gridview")).getCount());
    }

    @Test
    public void takesNoMoreThanFourPictures() throws Exception {
        AppDriver driver = new AppDriver();
        for (int i = 0; i < 5; i++) {
            driver.putImage("DCIM/Camera/" + i + ".png");
        }
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class));
        for (int i = 0; i < 5; i++) {
            toggle(driver, i);
        }
        assertTrue(driver.takeLog().contains("只能选择4张图"));
        assertEquals(4, ListViewUtil.selectedImages.size());
        assertEquals("完成(4/4)", String.valueOf(((TextView) driver.find("album__sureselectTv")).getText()));
        toggle(driver, 0);
        assertEquals(3, ListViewUtil.selectedImages.size());
        assertEquals("预览(3/4)", String.valueOf(((TextView) driver.find("album__previewTv")).getText()));
    }

    private static void toggle(AppDriver driver, int position) {
        GridView grid = (GridView) driver.find("album_gridview");
        grid.getChildAt(position).findViewById(R.id.album_toggleBtn).performClick();
        driver.settle(200);
    }
}
