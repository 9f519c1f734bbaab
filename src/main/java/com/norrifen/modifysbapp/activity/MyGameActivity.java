/*
 * My-games screen with two pages, MyGameFragment and MyReserveFragment, shown through
 * HeadTabLayout and labelled from the my_game_tab_names string array. initViews opens the second
 * page when the launching Intent carries a "my_reserve" extra, otherwise the first. It then calls
 * loadData, which only sets the back label text. The back area finishes the activity.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.fragment.mygame.MyGameFragment;
import com.norrifen.modifysbapp.fragment.mygame.MyReserveFragment;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 功能描述：我的游戏
 */
public class MyGameActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;//返回按钮
    private TextView titleText;
    private HeadTabLayout headTab;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter adapter;

    /**
     * initViews appends to this list, so it starts with the two fragments added there.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();//viewpager的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_game);

        initViews();
    }

    @Override
    public void initViews() {
        titleText = (TextView) ViewUtil.findActivityView(this, R.id.title_layout_backtv);
        backLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.title_layout_back);
        headTab = (HeadTabLayout) ViewUtil.findActivityView(this, R.id.headTab);
        viewPager = (ViewPager) ViewUtil.findActivityView(this, R.id.viewPager);
        //从res中获取数组
        String[] tabs = getResources().getStringArray(R.array.my_game_tab_names);
        fragments.add(new MyGameFragment());
        fragments.add(new MyReserveFragment());
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, Arrays.asList(tabs));
        viewPager.setAdapter(adapter);
        headTab.setViewPager(viewPager);
        // A limit of 2 keeps both pages in memory while switching.
        viewPager.setOffscreenPageLimit(2);
        // Only the presence of the key is checked; its value is ignored.
        if (getIntent().hasExtra("my_reserve")) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        backLayout.setOnClickListener(this);
        // loadData runs last, once titleText has been bound above.
        loadData();
    }

    @Override
    public void loadData() {
        titleText.setText("返回");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back://界面退出
                finish();
                break;
        }
    }
}
