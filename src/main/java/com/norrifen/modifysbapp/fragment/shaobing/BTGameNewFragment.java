/*
 * Builds a tab strip and ViewPager of category lists from a single server request. It asks
 * crackBtItemsPath for tag_id 0, page 1, parses the returned category array, puts an "全部" entry
 * with id "0" at the front, and creates one PojieCatContentFragment per category. contentType, set
 * to "2" in onActivityCreated, selects both the JSON key read ("bt_items" or "category_item") and
 * whether each tab gets the category's tag_id with "bt" or its type with "pojie". Failures show
 * the error layout, whose reload button repeats the request.
 */
package com.norrifen.modifysbapp.fragment.shaobing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.MyFragmentPagerAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.fragment.main.PojieCatContentFragment;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.model.PositionData;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.HeadTabLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BTGameNewFragment extends Fragment implements LoadDataErrorLayout.ReloadListener {
    private View rootView;
    private ViewPager viewPager;
    private HeadTabLayout tabLayout;
    private MyFragmentPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    private TextView titleBackText;
    private LoadDataErrorLayout errorLayout;

    /**
     * Replaced by the parsed list on each successful response; setupTabs reads it to build the
     * tabs.
     */
    List<AppInfo3> categories = new ArrayList<>();
    private PositionData extraInfo;
    private List<String> tabTitles = new ArrayList<>();

    private String titleOne;
    private String titleTwo;
    private String contentType;
    private String apiUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null){
            rootView = inflater.inflate(R.layout.activity_category_content, container, false);
        }  //通过LayoutInflater将某个布局文件解析
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // apiUrl and contentType must be set before loadCategories, because the request and its
        // callback read them.
        apiUrl = AppConstants.crackBtItemsPath;
        contentType = "2";
        initViews();
        loadCategories();
    }

    private void loadCategories() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tag_id", 0);
        params.put("page", 1);
        HttpUtil.request(apiUrl, params, new BaseCallback<String>() {
            // Holds the JSON text picked by contentType; if contentType matches neither value it
            // stays null.
            private String content;

            @Override
            public void onSuccess(String response) {
                JSONObject resp = JSON.parseObject(response);
                // An error value of 0 means success; any other value shows the server error
                // layout.
                if (resp.getIntValue("error") == 0) {      // 错误码
                    errorLayout.hideError();
                    if ("4".equals(contentType)) {
                        content = resp.getString("category_item");
                    } else if ("2".equals(contentType)) {
                        content = resp.getString("bt_items");
                    }
                    // If parsing fails, the exception is printed, categories keeps its earlier
                    // contents, and tabs are still built from them.
                    try {
                        categories = JSON.parseArray(content, AppInfo3.class);
                    }catch (Exception e){
                        e.printStackTrace();

                    }

                    setupTabs();
                } else {
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onReload() {
        loadCategories();
    }


    private void initViews() {
        tabLayout = (HeadTabLayout) rootView.findViewById(R.id.cat_content_tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.cat_content_viewpager);
        titleBackText = (TextView) rootView.findViewById(R.id.title_layout_backtv);

        errorLayout = (LoadDataErrorLayout) rootView.findViewById(R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    public void setupTabs() {
        // The extra entry goes to index 0, so the first tab is "全部" with id "0"; for example, 5
        // parsed categories give 6 tabs.
        categories.add(0, new AppInfo3("全部", "0"));
        fragments = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            if ("4".equals(contentType)) {
                fragments.add(PojieCatContentFragment.newInstance(categories.get(i).getType(), "pojie"));
            } else if ("2".equals(contentType)) {
                fragments.add(PojieCatContentFragment.newInstance(categories.get(i).getTag_id(), "bt"));
            }
            tabTitles.add(categories.get(i).getName());
        }
        // The limit equals the tab count, so every category page is kept alive instead of being
        // recreated when it is swiped away.
        viewPager.setOffscreenPageLimit(categories.size());
        // The child fragment manager is used because the tab fragments live inside this Fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }
}
