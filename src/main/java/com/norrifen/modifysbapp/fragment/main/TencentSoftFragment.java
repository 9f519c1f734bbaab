/*
 * Loads the category list through Tencent SDK request command 12 the first time the fragment
 * becomes visible, and shows it in a plain ListView through a CategoryAdapter. A failed status or
 * a thrown exception shows the server-error layout, whose reload button runs the same request
 * again.
 */
package com.norrifen.modifysbapp.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.CategoryAdapter;
import com.norrifen.modifysbapp.model.CategoryItem;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.tencent.assistant.supersdk.APISDK;
import com.tencent.assistant.supersdk.DataCallback;

import java.util.List;

import org.json.JSONObject;

public class TencentSoftFragment extends Fragment implements LoadDataErrorLayout.ReloadListener {

    private View rootView;
    private LoadDataErrorLayout loadErrorLayout;
    private ListView listView;

    private int categoryType = -1;
    /**
     * Cleared before the request is sent, so becoming visible never retries a failed first load;
     * only the reload button does.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tencent_soft_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews needs rootView, so it runs here, after onCreateView.
        initViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            loadCategories();
        }
    }

    private void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.app_common_load_data_error_layout);
        listView = (ListView) ViewUtil.findChildView(rootView, R.id.app_common_load_listview);
        loadErrorLayout.setReLoadBtnListener(this);
    }

    private void loadCategories() {
        try {
            JSONObject params = new JSONObject();
            // reqType is the only parameter and is sent with the value -1.
            params.put("reqType", -1);
            APISDK.getInstance().dataGetter().request(12, params.toString(), new DataCallback() {
                @Override
                public void onResponse(int seq, int cmdId, int status, String json) {
                    // Status 0 fills the list; any other status shows the error layout with reload.
                    if (status != 0) {
                        if (loadErrorLayout != null) {
                            loadErrorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                        }
                    } else {
                        Log.e("cat", json);
                        loadErrorLayout.hideLayout();
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                        String categoryList = jsonObject.getString("categoryList");
                        List<CategoryItem> categories = JSON.parseArray(categoryList, CategoryItem.class);
                        // Each success builds a new adapter from the parsed categoryList,
                        // replacing the list's previous adapter.
                        CategoryAdapter adapter = new CategoryAdapter(getActivity(), categories);
                        listView.setAdapter(adapter);
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building the parameters or issuing the request. The null check
            // covers a call made before initViews.
            e.printStackTrace();

            if (loadErrorLayout != null) {
                loadErrorLayout.showState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        }
    }

    @Override
    public void onReload() {
        // Repeats the whole request, with the same parameters as the first load.
        loadCategories();
    }
}
