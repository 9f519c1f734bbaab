/*
 * Hosts five new-game tab pages in a ViewPager, with the HeadTabLayout bound to it and tab titles
 * taken from the new_game_tabs string array. The tab to open first comes from the "position"
 * intent extra, a numeric string; without it the first tab is shown.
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
import com.norrifen.modifysbapp.fragment.newgame.ChoiceFragment;
import com.norrifen.modifysbapp.fragment.newgame.FirstGameFragment;
import com.norrifen.modifysbapp.fragment.main.KaifuFragment;
import com.norrifen.modifysbapp.fragment.newgame.HotRankFragment;
import com.norrifen.modifysbapp.fragment.newgame.ReserveFragment;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 功    能：全站新游
 */
public class NewGameActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;//标题
    private RelativeLayout titleBackLayout;//返回点击
    private HeadTabLayout tabLayout;
    private ViewPager viewPager;

    private MyFragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab index as text; for example "3" opens the fourth page. It is parsed only after the pager
     * is set up.
     */
    private String position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);
        if (getIntent() != null)
            position = getIntent().getStringExtra("position");
        initViews();
    }

    @Override
    public void initViews() {
        titleText = (TextView) ViewUtil.findActivityView(this, R.id.title_layout_backtv);
        titleBackLayout = (RelativeLayout) ViewUtil.findActivityView(this, R.id.title_layout_back);

        tabLayout = (HeadTabLayout) ViewUtil.findActivityView(this, R.id.headTab);
        viewPager = (ViewPager) ViewUtil.findActivityView(this, R.id.viewPager);
        // Titles are paired with fragments by index, so the array's order must follow the list
        // built below.
        String[] titleArray = getResources().getStringArray(R.array.new_game_tabs);

        fragments.add(new ChoiceFragment());
        fragments.add(new FirstGameFragment());
        fragments.add(KaifuFragment.newInstance("2"));
        fragments.add(new HotRankFragment());
        fragments.add(new ReserveFragment());
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, Arrays.asList(titleArray));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // A limit of 5 exceeds the four neighbors any page can have, so once created every tab
        // page is kept instead of being rebuilt on swipe.
        viewPager.setOffscreenPageLimit(5);

        titleBackLayout.setOnClickListener(this);
        loadData();
        if (ValidationUtils.isNotEmptyValue(position)) {
            // Integer.valueOf throws NumberFormatException on a non-numeric value; "1" selects
            // FirstGameFragment.
            viewPager.setCurrentItem(Integer.valueOf(position));
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void loadData() {
        // The title text is set on the back-label view of the title bar.
        titleText.setText("新游");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:  //返回点击
                finish();
                break;
            default:
                break;
        }
    }
}
