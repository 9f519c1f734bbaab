/*
 * Shows one category's sub-tags as swipeable tabs, with one CatContentFragment per tag. onCreate
 * reads the category and the start position from the launching Intent, initViews binds the views,
 * and loadData builds the pages and tab titles in matching order. loadData then links the pager to
 * the tab strip and opens the requested tab.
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
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionData;
import com.norrifen.modifysbapp.fragment.main.CatContentFragment;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryContentActivity extends BaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {

    private HeadTabLayout headTabLayout;
    /**
     * Supplies both the back-bar text and the tag list, so loadData depends on onCreate having
     * read it from the "cat" extra first.
     */
    private PositionData category;
    private RelativeLayout backLayout;
    private TextView backText;

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private MyFragmentPagerAdapter pagerAdapter;

    private LoadDataErrorLayout errorLayout;
    private String title;
    /**
     * Index of the first tab shown. It defaults to 0 when the Intent has no "position" extra, and
     * it counts the inserted 全部 entry, so 0 opens that entry and 1 opens the category's first real
     * tag.
     */
    private int position;

    /**
     * Filled by loadData in the same order as fragments, so the title at index i labels page i.
     */
    private List<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_content);
        // The "cat" extra must hold a PositionData, or this cast throws.
        category = (PositionData) getIntent().getExtras().get("cat");
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        // initViews must run before loadData, which writes to backText, viewPager and
        // headTabLayout, all of which are found here.
        initViews();
        loadData();
    }

    @Override
    public void initViews() {

        headTabLayout = (HeadTabLayout) findViewById(R.id.cat_content_tablayout);
        viewPager = (ViewPager) findViewById(R.id.cat_content_viewpager);

        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        backLayout.setOnClickListener(this);
        backText = (TextView) findViewById(R.id.title_layout_backtv);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    @Override
    public void loadData() {
        errorLayout.hide();
        backText.setText(category.getPosition_info().getTitle());
        List<AppInfo3> infos = category.getPosition_data();
        // Puts a 全部 entry at index 0 of the list returned by getPosition_data, so every real tag
        // moves up by one; for example, tags [A, B] give three pages: 全部, A, B.
        infos.add(0, new AppInfo3("全部"));
        fragments = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            fragments.add(CatContentFragment.newInstance(category.getPosition_info().getSecond_title(), infos.get(i).getTag_id()));
            titles.add(infos.get(i).getTitle());
        }
        // The offscreen limit equals the page count, so every page stays alive while the user
        // switches tabs; three entries give a limit of 3.
        viewPager.setOffscreenPageLimit(infos.size());
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        headTabLayout.setViewPager(viewPager);
        // Runs last, after the adapter and tab strip are in place; ViewPager clamps an
        // out-of-range position to a valid page.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the back bar is registered with this listener.
            case R.id.title_layout_back:
                finish();
                break;
        }
    }

    @Override
    public void onReload() {
    }
}
