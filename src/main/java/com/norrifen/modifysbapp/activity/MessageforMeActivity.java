/*
 * Two-tab message screen on BannerBaseActivity's header that uses a plain cursor view under two
 * tab labels instead of a TabLayout. onCreate adds message_layout, sets the title, binds the
 * labels, sizes the cursor to one sixth of the screen width, and then builds the pager with
 * MyMsgFragment and SysMsgFragment. Swiping moves the cursor through MyOnPageChangeListener, and
 * the labels are recoloured when a page is selected. Tapping a label moves the pager through
 * GuideClickListener. currentPage is shared by the listener callbacks and holds the last selected
 * page.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.fragment.mymsg.MyMsgFragment;
import com.norrifen.modifysbapp.fragment.mymsg.SysMsgFragment;

import java.util.ArrayList;

public class MessageforMeActivity extends BannerBaseActivity {
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TextView cursor;
    private TextView tvGuide1, tvGuide2;
    /**
     * Starts at 0 and is updated only in onPageSelected; onPageScrolled uses it to tell a forward
     * swipe from a backward one.
     */
    private int currentPage;
    LinearLayout tabLayout1,tabLayout2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.message_layout);

        setTitleText("我的消息");
        // This binds cursor and the two tab labels. It must run before setCursorWidth and
        // initViewPager, which both use them.
        initGuideViews();
        resetHead();
        setCursorWidth();
        initViewPager();
    }

    private void initGuideViews() {
        cursor = (TextView) findViewById(R.id.cursor);
        tvGuide1 = (TextView) findViewById(R.id.tv_guid1);
        tvGuide2 = (TextView) findViewById(R.id.tv_guid2);
        tvGuide1.setOnClickListener(new MessageforMeActivity.GuideClickListener(0));
        tvGuide2.setOnClickListener(new MessageforMeActivity.GuideClickListener(1));
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        fragments.add(new MyMsgFragment());
        fragments.add(new SysMsgFragment());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The page listener is attached only after this point, so the first label's highlight is
        // set here by hand.
        tvGuide1.setTextColor(getResources().getColor(R.color.blue_home));
        viewPager.setOnPageChangeListener(new MessageforMeActivity.MyOnPageChangeListener());
        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setCursorWidth() {
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // For example, a 1080 px wide screen gives a 180 px cursor.
        width = width / 6;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();

        //屏幕宽度的1/6
        lp.width = width;
        cursor.setLayoutParams(lp);

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With w as the cursor width, the margin is w + 3w times the page position, so the
            // cursor sits centred in its half of the screen. For w = 180, page 0 gives 180 and
            // page 1 gives 720, and halfway (offset 0.5) gives 450. Swiping back from page 1
            // (position 0, offset falling from 1) takes the second branch, which gives the same
            // 450 at offset 0.5.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
            // 根据当前页和滑动偏移设置游标的左边距

            if (currentPage == position) {
                lp.leftMargin = (int) (cursor.getWidth()
                        + currentPage * cursor.getWidth()*3 + cursor.getWidth() * positionOffset*3);

            } else if (currentPage > position) {
                lp.leftMargin = (int) (cursor.getWidth()
                        + currentPage * cursor.getWidth()*3 + (positionOffset - 1)
                        * cursor.getWidth()*3);
            }
            cursor.setLayoutParams(lp);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only pages 0 and 1 exist, so the switch covers every page.
            currentPage = position;
            switch (currentPage) {

                case 0:

                    tvGuide1.setTextColor(getResources().getColor(R.color.blue_home));
                    tvGuide2.setTextColor(getResources().getColor(R.color.black_555555));
                    break;
                case 1:
                    tvGuide2.setTextColor(getResources().getColor(R.color.blue_home));
                    tvGuide1.setTextColor(getResources().getColor(R.color.black_555555));
                    break;
            }

        }
    }

    public class GuideClickListener implements View.OnClickListener {
        /**
         * The page this label selects: 0 for the first label and 1 for the second.
         */
        private int index = 0;

        public GuideClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * A first back press (repeat count 0) finishes the activity and reports the key as not
     * handled; all other keys, and repeated back presses, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
