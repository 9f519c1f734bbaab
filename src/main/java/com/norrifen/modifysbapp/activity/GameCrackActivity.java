/*
 * Shows two tabs of cracked-game recommendations, a hot list and a newest list, in a ViewPager
 * with a sliding cursor under the tabs. The "name" extra sets the title, and "type" and "other"
 * are handed to both fragments. onCreate finds the views, sizes the cursor to one sixth of the
 * screen width and sets up the pager. The page-change listener then moves the cursor during swipes
 * and recolours the tab labels when a page is selected.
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
import com.norrifen.modifysbapp.fragment.crackgame.GameHotFragment;
import com.norrifen.modifysbapp.fragment.crackgame.GameNewestFragment;

import java.util.ArrayList;

/**
 * 游戏破解推荐
 */
public class GameCrackActivity extends BannerBaseActivity {
    private ViewPager pager;
    private TextView tab1, tab2;
    private TextView cursorView;
    /**
     * Starts at 0 to match the pager's first item. onPageSelected updates it, and onPageScrolled
     * reads it to tell the swipe direction.
     */
    private int currentPage;
    private ArrayList<Fragment> fragments;
    private String title;//标题
    private String gameType;
    private String extra;
    LinearLayout tabLayout;
    LinearLayout tabContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addContentLayout(R.layout.game_crackf_layout);

        title = getIntent().getExtras().getString("name");
        gameType = getIntent().getExtras().getString("type");
        extra = getIntent().getExtras().getString("other");
        this.setTitleText(title);

        // This finds the tabs, cursor and pager. It must run before
        // setCursorWidth and setupPager, which use them.
        this.findViews();                //初始化
        this.setCursorWidth();        //动态设置游标宽度
        this.setupPager();
    }

    private void findViews() {
        cursorView = (TextView) findViewById(R.id.cursor);
        pager = (ViewPager) findViewById(R.id.viewpager);
        tab1 = (TextView) findViewById(R.id.tv_guid1);
        tab2 = (TextView) findViewById(R.id.tv_guid2);
        tab1.setOnClickListener(new TabClickListener(0));
        tab2.setOnClickListener(new TabClickListener(1));
    }

    private void setupPager() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new GameHotFragment(gameType, extra));
        fragments.add(new GameNewestFragment(gameType, extra));
        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The listener is attached after setCurrentItem(0), so tab1 is coloured here by hand for
        // the first page.
        pager.setCurrentItem(0);
        tab1.setTextColor(getResources().getColor(R.color.blue_home));
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        pager.setOffscreenPageLimit(2);//页面来回切换不需重新初始化
    }

    /**
     * 动态设置游标宽度
     */
    public void setCursorWidth() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // For example, a 1080 px wide screen gives a 180 px cursor.
        int width = displayMetrics.widthPixels / 6;
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
        linearParams.width = (width);
        cursorView.setLayoutParams(linearParams);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back event finishes the page and returns false. Repeated events from holding
        // the key go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A tab click only changes the pager page; the cursor and tab colours follow from the
     * page-change listener.
     */
    public class TabClickListener implements View.OnClickListener {
        private int index = 0;

        public TabClickListener(int index) {
            this.index = index;
        }

        public void onClick(View v) {
            pager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) cursorView.getLayoutParams();
            if (currentPage == position) {
                // With cursor width w, the margin is w plus 3w per page plus 3w times the offset.
                // For w = 180: page 0 gives 180, halfway gives 450 and page 1 gives 720, so the
                // cursor sits centred under each half of the screen.
                listParams.leftMargin = (int) (cursorView.getWidth() + currentPage * cursorView.getWidth() * 3 + cursorView.getWidth() * positionOffset * 3);
            } else if (currentPage > position) {
                // Swiping back from page 1 gives position 0 with the offset falling from 1 to 0,
                // so the margin is 720 - (1 - offset) * 540. For example, offset 0.5 gives 450,
                // the same as the forward case.
                listParams.leftMargin = (int) (cursorView.getWidth() + currentPage * cursorView.getWidth() * 3 - ((1 - positionOffset) * cursorView.getWidth() * 3));
            }
            cursorView.setLayoutParams(listParams);
        }

        public void onPageSelected(int position) {
            // The selected tab turns blue_home and the other black_555555; only pages 0 and 1
            // exist.
            currentPage = position;
            switch (currentPage) {
                case 0:
                    tab1.setTextColor(getResources().getColor(R.color.blue_home));
                    tab2.setTextColor(getResources().getColor(R.color.black_555555));
                    break;
                case 1:
                    tab2.setTextColor(getResources().getColor(R.color.blue_home));
                    tab1.setTextColor(getResources().getColor(R.color.black_555555));
                    break;
            }
        }
    }
}
