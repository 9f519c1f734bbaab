/*
 * Shows one category as a tabbed pager. The first tab is an extra one labelled with fixed text,
 * followed by one tab per tag of the CategoryItem passed in the intent, each backed by a
 * TencentCatContentFragment. onCreate reads the category and starting position, binds views, then
 * calls loadData. loadData builds the fragments and tab titles in matching order, links the tab
 * layout to the pager and opens it at that position. No request is made here, and onReload is
 * empty.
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
import com.norrifen.modifysbapp.fragment.main.TencentCatContentFragment;
import com.norrifen.modifysbapp.model.CategoryItem;
import com.norrifen.modifysbapp.model.TagInfo;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.List;

public class TencentContentCatActivity extends BaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {


    private HeadTabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout backLayout;
    private TextView titleText;
    private CategoryItem category;
    private MyFragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private String title;
    private int position;
    private LoadDataErrorLayout errorLayout;
    private List<String> tabTitles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_content);
        // getExtras() must not be null and must hold a CategoryItem under "cat", or this line
        // throws.
        category = (CategoryItem) getIntent().getExtras().get("cat");
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        initViews();
        loadData();
    }

    @Override
    public void initViews() {
        tabLayout = (HeadTabLayout) findViewById(R.id.cat_content_tablayout);
        viewPager = (ViewPager) findViewById(R.id.cat_content_viewpager);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_layout_backtv);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);

    }

    @Override
    public void loadData() {
        errorLayout.hideError();
        titleText.setText(category.getCategoryName());
        List<TagInfo> tagList = category.getTagList();
        // Adds to the category's own tag list, so every tag index shifts by one: position 0 is the
        // added tab and position 1 the first real tag.
        tagList.add(0, new TagInfo("全部"));
        fragments = new ArrayList<>();
        for (int i = 0; i < tagList.size(); i++) {
            // Each fragment gets the tag name, tag id and category name. The added first tab is
            // built from a name only.
            fragments.add(TencentCatContentFragment.newInstance(tagList.get(i).getName(), tagList.get(i).getId(), category.getCategoryName()));
            tabTitles.add(tagList.get(i).getName());
        }
        // A limit equal to the tab count keeps every created page alive instead of destroying it
        // when swiped away.
        viewPager.setOffscreenPageLimit(tagList.size());
        // Fragments and titles are matched by index, so both lists must be filled in the same
        // loop.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Set after the tab layout is attached, so the tab strip follows. ViewPager clamps a
        // position outside the tab range.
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
