/*
 * Shows a paged list of games for inviting friends, fetched from the index endpoint with only a
 * page number. Page 1 builds a new adapter and attaches it; later pages come from pull-up or
 * automatic load-more and are appended to the existing adapter. A failed first page switches to
 * the error layout, whose retry button reloads page 1. Failures on later pages only stop the
 * loading footer. Tapping a row opens MyWebViewActivity with the game's id and type "1".
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.InvitationAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GameItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import org.xutils.common.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* 邀请好友页面
* */
public class InvitationActivity extends BannerBaseActivity {
    private RefreshListview listView;
    /**
     * Next page to request: it starts at 1 and is incremented before each load-more call, so the
     * first scroll asks for page 2. The retry button passes 1 directly and leaves this field as it
     * is.
     */
    private int page = 1;
    private LoadDataErrorLayout errorLayout;
    private InvitationAdapter adapter;
    /**
     * Holds only the most recently parsed page, not every row shown.
     */
    List<GameItem> inviteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_h5);
        initListView();
        loadInvitations(1);
        setTitleText("邀请好友玩游戏");
        resetHead();

    }

    /**
     * Binds the list and the error layout. It turns on automatic and pull-up loading, keeps
     * pull-to-refresh off, and wires paging, retry and item clicks.
     */
    private void initListView() {
        listView = (RefreshListview) findViewById(R.id.h5_listview);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(new LoadDataErrorLayout.ReloadListener() {
            @Override
            public void onReload() {
                loadInvitations(1);
            }
        });
        listView.setAutoLoadEnable(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setListViewListener(new RefreshListview.RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The field is raised before the call because loadInvitations takes the page as an
                // argument and never changes the field itself.
                page++;
                loadInvitations(page);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameItem item = (GameItem) parent.getItemAtPosition(position);

                Bundle bundle=new Bundle();
                bundle.putString("gameid",item.getAppID());
                bundle.putString("type","1");
                AppNavigator.startActivityWithBundle(InvitationActivity.this,MyWebViewActivity.class,bundle);

            }
        });

    }

    /**
     * The parameter shadows the page field and is final so the callbacks can tell a first-page
     * load from a later one.
     */
    private void loadInvitations(final int page) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("page", page);
        HttpUtils.post(AppConstants.indexPath, maps, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                // fastjson's getIntValue gives 0 for a missing key, so a reply without "error" is
                // handled as a success.
                int error = object.getIntValue("error");

                if (error == 0) {
                    String data = object.getString("data");
                    errorLayout.showContent();
                    inviteList = JSON.parseArray(data, GameItem.class);
                    // A page-1 result, including one from retry, replaces the adapter and its
                    // rows. Any other page is appended, which needs the adapter made by an earlier
                    // page-1 success.
                    if (page == 1) {
                        adapter = new InvitationAdapter(InvitationActivity.this, inviteList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addInvitations(inviteList);
                    }
                    listView.stopLoadMore();
                }
                else {
                    // inviteList still holds the previous page here, so the footer shows the end
                    // only if an earlier page produced rows.
                    listView.stopLoadMore();
                    if (ValidationUtils.isNonEmptyList(inviteList)) {
                        listView.getFrooterLayout().showNoMore();
                    }
                    if (page == 1) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                }


            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Stopping load-more ends the footer's loading state; rows already shown stay in
                // place when a later page fails.
                listView.stopLoadMore();
                if (page == 1) {
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

}
