/*
 * Shows one category's child tags as swipeable pages with a tab strip. onCreate reads a Category,
 * a title and a starting page from the Intent, then initViews binds the views, then loadData runs;
 * loadData needs titleView and errorLayout, so that order matters. loadData builds one
 * BaiduCatContentFragment per child tag and hands the fragments and tag names to the pager
 * adapter. It then links the tab strip to the pager and selects the requested page.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.fragment.main.BaiduCatContentFragment;
import com.norrifen.modifysbapp.model.Category;
import com.norrifen.modifysbapp.model.TagInfo;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.List;

public class BaiduContentCatActivity extends BaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener{
    private HeadTabLayout tabLayout;
    private ViewPager viewPager;
    private Category category;
    private List<String> titles = new ArrayList<>();
    private RelativeLayout backLayout;
    private TextView titleView;
    private LoadDataErrorLayout errorLayout;
    private ArrayList<Fragment> fragments;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Zero-based pager index; it is 0 when the Intent has no "position" extra.
     */
    private int position;//表明从第几个页面进入
    private String title;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_content);
        // The Intent must carry extras with a Category under "cat", because loadData reads its
        // name and child nodes without a null check.
        category = (Category) getIntent().getExtras().get("cat");
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position",0);
        initViews();
        loadData();
    }

    @Override
    public void initViews() {
        tabLayout = (HeadTabLayout) findViewById(R.id.cat_content_tablayout);
        viewPager = (ViewPager) findViewById(R.id.cat_content_viewpager);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        backLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_layout_backtv);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    @Override
    public void loadData() {
        errorLayout.hideErrorView();
        titleView.setText(category.getName());
        List<TagInfo> tags = category.getChild_nodes();
        fragments = new ArrayList<>();
        TagInfo tag = null;
        // fragments and titles are filled in the same loop, so index i of both lists refers to the
        // same tag.
        for (int i = 0;i<tags.size();i++) {
            tag = tags.get(i);
            fragments.add(BaiduCatContentFragment.newInstance(tag.getId()));
            titles.add(tag.getName());
        }
        // Keeps every tag page alive off screen; with 5 tags all 5 fragments stay created while
        // swiping, so their content is not rebuilt.
        viewPager.setOffscreenPageLimit(tags.size());
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Runs after the adapter is attached and the tabs are linked, so the pager already has
        // pages to select from.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
        }
    }

    @Override
    public void onReload() {
    }
}
