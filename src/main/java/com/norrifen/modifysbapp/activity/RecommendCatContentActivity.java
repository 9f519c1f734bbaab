/*
 * Shows one category as tabbed pages. It fetches the tag list for the "type" intent extra, puts an
 * extra "全部" tag first, and builds one CatContentFragment per tag inside a ViewPager bound to
 * HeadTabLayout. A failed request or a non-zero "error" shows the error layout, whose reload
 * button runs the same fetch again.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.PositionData;
import com.norrifen.modifysbapp.model.TagItem;
import com.norrifen.modifysbapp.fragment.main.CatContentFragment;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendCatContentActivity extends BaseActivity implements View.OnClickListener,LoadDataErrorLayout.ReloadListener{

    private LoadDataErrorLayout errorLayout;
    private HeadTabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout backLayout;
    private TextView titleText;
    List<TagItem> tagItems = new ArrayList<TagItem>();
    private String title,subtitle,type,tagName;
    private ArrayList<Fragment> fragments;
    private List<String> tabTitles = new ArrayList<>();
    private MyFragmentPagerAdapter pagerAdapter;
    private PositionData emptyHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_cat_content);
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        initViews();
        loadTags();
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

        // The title bar text is replaced only when a non-empty "title" extra was passed.
        if (ValidationUtils.isNotEmptyValue(title)){
            titleText.setText(title);
        }
    }

    @Override
    public void loadData() {
        // The "全部" tag is inserted at index 0, so it becomes the first tab and the default page.
        // Titles and fragments are built in the same loop, so their indexes line up.
        tagItems.add(0, new TagItem("全部"));
        fragments = new ArrayList<>();
        for (int i = 0;i<tagItems.size();i++){
            fragments.add(CatContentFragment.newInstance(type, tagItems.get(i).getTag_id()));
            tabTitles.add(tagItems.get(i).getTitle());
        }
        // The off-screen limit equals the tag count, so every tab's fragment is kept alive once
        // created.
        viewPager.setOffscreenPageLimit(tagItems.size());
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments,tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onReload() {
        loadTags();
    }

    private void loadTags() {
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("type",type);
        HttpUtils.post(AppConstants.categoryTagPagePath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // Error code 0 means success. The parsed "tag_item" array replaces tagItems before
                // loadData builds the tabs from it.
                if(0 == jsonObject.getIntValue("error")){
                    errorLayout.hideError();
                    String tagItemsString =  jsonObject.getString("tag_item");
                    tagItems = JSON.parseArray(tagItemsString, TagItem.class);
                    loadData();
                }else{
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_layout_back:
                finish();
                break;
        }
    }
}
