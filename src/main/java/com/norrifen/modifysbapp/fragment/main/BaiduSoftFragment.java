/*
 * Shows the Baidu category list as a tab. The request is sent only the first time the tab becomes
 * visible, and again when the error layout's reload button is pressed. Categories of type "game"
 * are dropped before the rest go into a CategoryGridAdapter. onResume and onPause report the page
 * to TCAgent, using the class name as its name.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.CategoryGridAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.Category;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BaiduSoftFragment extends Fragment implements LoadDataErrorLayout.ReloadListener{
    private View rootView;

    private LoadDataErrorLayout errorLayout;
    private ListView listView;

    private boolean firstLoad = true;

    private int lastPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tencent_soft_fragment_layout, container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible stretch is logged as one page view
        // under this class name.
        TCAgent.onPageStart(getContext(),getClass().toString());
    }

    @Override
    public void onPause(){
        super.onPause();
        TCAgent.onPageEnd(getContext(),getClass().toString());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // firstLoad ensures the categories are fetched only once per fragment instance. Later
        // loads come only from onReload.
        if (getUserVisibleHint() && firstLoad){
            firstLoad = false;
            loadCategories();
        }
    }

    private void initViews() {
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView,R.id.app_common_load_data_error_layout);
        listView = (ListView)ViewUtil.findChildView(rootView,R.id.app_common_load_listview);
        errorLayout.setReLoadBtnListener(this);
    }

    private void loadCategories() {
        try {
            final HashMap<String,Object> params = new HashMap<>();
            HttpUtil.sendSimpleRequest(AppConstants.baiduCateUrl, params, new BaseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject rootobj = JSON.parseObject(result);
                    // A non-zero status code is ignored here. The error layout is not shown and
                    // the list keeps what it had.
                    if (rootobj.getIntValue("statuscode") == 0) {
                        errorLayout.hideError();
                        JSONObject resultObj = JSON.parseObject(rootobj.getString("result"));
                        List<Category> cats = JSON.parseArray(resultObj.getString("categories"), Category.class);
                        // 去掉游戏分类
                        Iterator< Category> it = cats.iterator();
                        while(it.hasNext()){
                            Category x = it.next();
                            if ("game".equals(x.getType())){
                                it.remove();
                            }
                        }
                        CategoryGridAdapter adapter = new CategoryGridAdapter(getActivity(),cats);
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (errorLayout != null) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (errorLayout != null) {
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        }
    }

    @Override
    public void onReload() {
        loadCategories();
    }
}
