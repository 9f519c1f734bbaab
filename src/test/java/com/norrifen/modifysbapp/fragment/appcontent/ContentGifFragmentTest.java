package com.norrifen.modifysbapp.fragment.appcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norrifen.modifysbapp.AppDriver;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.TestSupport;
import com.norrifen.modifysbapp.activity.AppContentPagerActivity;
import com.norrifen.modifysbapp.activity.GameGiftDetailsActivity;
import com.norrifen.modifysbapp.view.CommentListLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A game's gift page: the gift codes of that game, each opening its gift. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentGifFragmentTest {

    @Test
    public void listsTheGamesGiftsAndOpensOne() {
        TestSupport.startServer();
        AppDriver driver = new AppDriver();
        driver.start(new Intent(RuntimeEnvironment.getApplication(), AppContentPagerActivity.class).putExtra("appId", "1001"));
        assertTrue(driver.settleUntil(() -> driver.find("tv_guid4") != null));
        driver.tap("tv_guid4");
        ViewPager pager = (ViewPager) driver.current().findViewById(R.id.id_stickynavlayout_viewpager);
        assertEquals(3, pager.getCurrentItem());
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        CommentListLayout gifts = (CommentListLayout) page.findViewById(R.id.content_gifts_layout);
        assertTrue(driver.settleUntil(() -> gifts.getChildCount() == 2));
        gifts.getChildAt(1).findViewById(R.id.detail_gift_item_layout).performClick();
        driver.settle(1000);
        assertTrue(driver.current() instanceof GameGiftDetailsActivity);
        assertEquals("502", driver.current().getIntent().getStringExtra("gifId"));
    }
}
