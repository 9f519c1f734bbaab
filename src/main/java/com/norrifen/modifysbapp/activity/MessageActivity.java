/*
 * Message screen with two tabs, MyMsgFragment and SysMsgFragment, shown in a ViewPager and
 * labelled through TabAdapter. onCreate inflates activity_msg and calls initViews, which builds
 * the pages, links the TabLayout to the pager and opens on the first tab. loadData has nothing to
 * do here.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.TabAdapter;
import com.norrifen.modifysbapp.fragment.mymsg.MyMsgFragment;
import com.norrifen.modifysbapp.fragment.mymsg.SysMsgFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：我的消息
 */

public class MessageActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabAdapter tabAdapter;
    private List<Fragment> fragments;
    private RelativeLayout backLayout;//返回按钮
    private TextView titleText;
    /**
     * Titles pair with fragments by index, so this array and the fragments list must stay the same
     * length and order.
     */
    public static final String[] TAB_TITLES = new String[] {"我的消息", "系统消息"};
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initViews();
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.mymsg_tablayout);
        viewPager = (ViewPager) findViewById(R.id.mymsg_viewpager);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        titleText = (TextView) findViewById(R.id.title_layout_backtv);
        titleText.setText("我的消息");
        fragments = new ArrayList<>();
        fragments.add(new MyMsgFragment());
        fragments.add(new SysMsgFragment());
        tabAdapter = new TabAdapter(getSupportFragmentManager(), fragments, Arrays.asList(TAB_TITLES));
        viewPager.setAdapter(tabAdapter);
        // This runs after setAdapter, so the TabLayout builds its tabs from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        // Index 0 opens the "my messages" page.
        viewPager.setCurrentItem(0);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void loadData() {

    }
}
