/*
 * Shows a paged list of game gifts fetched from the server, loading the first page only when the
 * fragment first becomes visible. loadGifts posts the user id, stored crc and the current page. On
 * success, page 1 builds a fresh adapter while later pages are appended, and the page counter then
 * advances to the next page to ask for. Pull-to-refresh and the error layout's reload button
 * restart from page 1, and load-more is throttled to one request per second. A non-zero server
 * error code or a parse failure shows the server-error state in the error layout.
 */
package com.norrifen.modifysbapp.fragment.check;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameGiftAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GiftItem;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import io.dcloud.common.util.ReflectUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftFragment extends Fragment implements LoadDataErrorLayout.ReloadListener,RefreshListview.RefreshListener {
    private View rootView;
    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    /**
     * Holds only the batch parsed from the latest response, since onSuccess replaces it; the
     * adapter keeps the accumulated rows.
     */
    List<GiftItem> gifts = new ArrayList<>();
    /**
     * Next page to request, starting at 1; onSuccess moves it to 2 after the first page and adds
     * one after each appended page.
     */
    int page = 1;
    GameGiftAdapter adapter;
    private boolean firstLoad = true;
    /**
     * Starts at 0, so the first load-more always passes the one-second throttle.
     */
    private long lastRequestTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gift_layout,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only the first time the fragment becomes visible, so swiping back to this tab does
        // not fetch page 1 again.
        if(getUserVisibleHint() && firstLoad){
            firstLoad = false;
            loadGifts();
        }
    }
    private void initViews(){
        listView = (RefreshListview) ViewUtil.findChildView(rootView,R.id.pull_refresh_list);
        listView.setListViewListener(this);
        ListViewUtil.initListView(listView);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(rootView, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }
    private void loadGifts(){
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("page",page );
        params.put("crc",PrefsUtils.getString("crc"));
        HttpUtils.request(AppConstants.gameGiftPath,params, new LoadErrorCallback<String>(ReflectUtils.getApplicationContext(),errorLayout){

            @Override
            public void onSuccess(String result) {
                try {

                    errorLayout.hide();
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int error = jsonObject.getIntValue("error");
                    String data = jsonObject.getString("data");
                    // Zero is the success code; any other value falls through to the server-error
                    // state below.
                    if(error == 0){
                        gifts = JSONObject.parseArray(data,GiftItem.class);
                        // Page 1 (first load, reload or refresh) swaps in a new adapter, which
                        // discards the rows already shown.
                        if(page == 1){
                            adapter = new GameGiftAdapter(getActivity(),gifts,listView);
                            listView.setAdapter(adapter);
                            page = 2;
                        }else{
                            adapter.addItems(gifts);
                            page = page+1;
                            listView.loadComplete();
                        }
                        // Counts all rows in the adapter, not just this batch; for example, a
                        // first page of 7 gifts hides the load-more footer, while 10 or more keeps
                        // it.
                        if(adapter.getCount() < 10){
                            listView.getFrooterLayout().hide();
                        }else{
                            listView.getFrooterLayout().show();
                        }
                    }else{
                        // Hides the footer only when no batch has been kept, so a failed later
                        // page leaves earlier rows and their footer in place.
                        if(ValidationUtils.isEmptyValue(gifts)){
                            listView.getFrooterLayout().hide();
                        }
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Ends any load-more spinner so the list can request again after a malformed
                    // response.
                    listView.loadComplete();
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            // Redraws rows when returning from another screen, so changes made there to the shared
            // item objects become visible.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReload() {
        page = 1;
        loadGifts();
    }

    @Override
    public void onRefresh() {
        // Clears the last batch and starts over, so the reply builds a new adapter as in the
        // page-1 branch of onSuccess.
        page = 1;
        gifts.clear();
        loadGifts();
        listView.onRefreshComplete();
    }

    @Override
    public void onLoadMore() {
        // Skips requests that come within 1000 ms of the previous one; for example, calls at 0 ms
        // and 400 ms send only one request, while a third call at 1200 ms sends again.
        if((System.currentTimeMillis() - lastRequestTime) > 1000){
            loadGifts();
            lastRequestTime = System.currentTimeMillis();
        }
    }
}
