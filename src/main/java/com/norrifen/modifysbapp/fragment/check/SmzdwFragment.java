/*
 * Shows a paged list fetched from the worth-news endpoint with catid 35, and requests the first
 * page only when the fragment first becomes visible to the user. onActivityCreated wires the list,
 * the error layout's reload button and item taps, and a tap opens InformationAvticity with that
 * row's newsId. loadPage is the only method that sends a request. Page 1 replaces the adapter and
 * later pages append to it, while the page and hasMore fields decide what load-more asks for next.
 */
package com.norrifen.modifysbapp.fragment.check;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.activity.InformationAvticity;
import com.norrifen.modifysbapp.adapter.PraiseItemAdapter;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo3;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmzdwFragment extends Fragment implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
    /**
     * Number of the last page asked for. onLoadMore increments it before the request and onError
     * steps it back if that request fails, so a retry asks for the same page again.
     */
    private int page = 1;
    private View rootView;
    /**
     * Holds only the most recently parsed page, not every row shown, because each successful
     * response replaces it.
     */
    List<AppInfo3> items;
    private LoadDataErrorLayout loadErrorLayout;
    private RefreshListview listView;
    private String emptyText;

    /**
     * Set true by every response with error 0 and false by any other error code, so load-more
     * keeps requesting until the server reports an error.
     */
    private boolean hasMore = false;

    private PraiseItemAdapter adapter;

    /**
     * Lets the lazy first load run at most once, however often the visibility hint changes
     * afterwards.
     */
    private boolean firstLoad = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_smzdw_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

    }

    /**
     * 初始化页面
     */
    public void initViews() {
        loadErrorLayout = ((LoadDataErrorLayout) rootView.findViewById(R.id.app_common_load_data_error_layout));
        listView = ((RefreshListview) rootView.findViewById(R.id.app_common_load_listview));
        ListViewUtil.initListView(listView);
        loadErrorLayout.setReLoadBtnListener(this);
        listView.setListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo3 appInfo = (AppInfo3) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("newsId", appInfo.getNewsid());
                AppNavigator.startActivityWithBundle(getActivity(), InformationAvticity.class, bundle);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back and checks firstLoad, so the first page is requested the first time
        // the fragment is shown and never again from here; later loads come from reload and
        // load-more.
        if (getUserVisibleHint() && firstLoad) {
            firstLoad = false;
            loadPage(1);
        }
    }

    @Override
    public void onReload() {
        // Resets the counter so that the next load-more continues from page 2.
        page = 1;
        loadPage(1);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With hasMore false no request is sent and page keeps its value, until a successful
        // reload sets hasMore back to true.
        if (hasMore) {
            page++;
            loadPage(page);
        }
    }

    /**
     * The parameter shadows the field, so inside the callback page is the page this request asked
     * for, while SmzdwFragment.this.page is the shared counter.
     */
    private void loadPage(final int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("catid", "35");
        params.put("page", page);
        HttpUtils.request(AppConstants.worthNewsPath, params, new BaseCallback<String>() {

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                if (jsonObject.getIntValue("error") == 0) {
                    loadErrorLayout.hideErrorLayout();
                    String data = jsonObject.getString("data");
                    items = JSON.parseArray(data, AppInfo3.class);
                    hasMore = true;
                    // Page 1 builds a new adapter and drops the rows of any earlier load; later
                    // pages append and close the load-more footer.
                    if (page == 1) {
                        adapter = new PraiseItemAdapter(getActivity(), items);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.appendItems(items);
                        listView.stopLoadMore();
                    }

                } else {
                    hasMore = false;
                    // items still holds the last successful page here, so the no-more-data footer
                    // appears only once at least one page has loaded.
                    if (ValidationUtils.isNonEmptyList(items)) {
                        listView.getFrooterLayout().showNoMoreData();
                    }
                    loadErrorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load-more rolls the shared counter back, for example from 4 to 3, so
                // the next load-more asks for page 4 again; a failed first page shows the error
                // layout instead.
                if (page > 1) {
                    SmzdwFragment.this.page = page - 1;
                    listView.stopLoadMore();
                } else {
                    loadErrorLayout.showErrorLayout(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });
    }
}
