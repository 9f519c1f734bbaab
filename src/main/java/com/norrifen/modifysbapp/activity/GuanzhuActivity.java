/*
 * Shows a paged list of followed users or of followers, picked by the "extra" intent value, for
 * the user whose id comes in the "id" extra. onCreate sets the endpoint, title and relationType,
 * then either loads page 1 or, when there is no id, calls UserInfoLoader instead. loadFirstPage
 * builds the items list and the adapter and sets the count line. The list's auto load-more then
 * calls onLoadMore, which throttles and calls loadNextPage to append further pages to that same
 * list. The page field carries the next page number between these calls.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.FollowListAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.FollowUser;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.UserInfoLoader;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GuanzhuActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private LoadDataErrorLayout errorLayout;
    private RefreshListview listView;
    private TextView countText;
    private String userId;
    /**
     * Next page number to request: loadFirstPage sets it to 2, and each loadNextPage response adds
     * one.
     */
    private int page = 1;
    /**
     * Time in ms when onLoadMore last started a load; because it starts at 0, the first call
     * always passes.
     */
    private long lastLoadTime = 0l;
    /**
     * "1" for the own follow list, "2" for the own fans, "0" for either list of another user; only
     * loadFirstPage reads it, to choose or hide the count text.
     */
    String relationType;
    FollowUser currentUser;
    /**
     * Rows shown by the adapter; loadFirstPage replaces the list and loadNextPage appends to it.
     */
    List<FollowUser> items;
    List<FollowUser> newItems;
    FollowListAdapter adapter;
    boolean pending;
    String requestUrl;
    String tag;
    /**
     * Stays empty in modes 1 and 2; modes 3 and 4 fill it with the "uid" that GuideActivity stores
     * after login, and it is sent as "other_user".
     */
    private String otherUserId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_guanzhu);
        Intent intent = getIntent();
        // "extra" picks the mode: 1 and 2 list the current user's follows and fans, 3 and 4
        // another user's; any other value leaves requestUrl, the title and relationType unset.
        String first = intent.getStringExtra("extra");
        userId = intent.getExtras().getString("id");
        if ("1".equals(first)) {
            requestUrl = AppConstants.attentionItemsPath;
            setTitleText("我的关注");
            relationType = "1";
        } else if ("2".equals(first)) {
            requestUrl = AppConstants.attentionFansPath;
            setTitleText("关注我的人");
            relationType = "2";
        } else if ("3".equals(first)) {
            setTitleText("TA的关注");
            requestUrl = AppConstants.attentionItemsPath;
            otherUserId=PrefsUtils.getString("uid");
            relationType = "0";
        }else if("4".equals(first)){
            setTitleText("关注TA的人");
            requestUrl = AppConstants.attentionFansPath;
            otherUserId=PrefsUtils.getString("uid");
            relationType = "0";
        }
        initViews();
        resetHead();
        // Page 1 is requested only when an id was passed; without one, UserInfoLoader runs and
        // this screen makes no list request.
        if(!ValidationUtils.isEmptyValue(userId)){
            loadFirstPage();
        }else{
            UserInfoLoader.loadUserInfo(this);
        }
    }

    private void loadFirstPage() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("userId", userId);
        // On the first page other_user is sent only when it is set, whereas loadNextPage always
        // sends it.
        if(ValidationUtils.isNotEmptyValue(otherUserId)){
            params.put("other_user",otherUserId);
        }
        HttpUtils.post(requestUrl, params, new LoadErrorCallback<String>(getApplicationContext(), errorLayout) {
            @Override
            public void onSuccess(String json) {
                // The error layout is hidden for any successful HTTP reply, before the error code
                // is checked.
                errorLayout.hide();
                JSONObject result = JSONObject.parseObject(json);
                String error = result.getString("error");
                // Only error "0" rebuilds the list; any other code leaves items and the adapter as
                // they were.
                if ("0".equals(error)) {
                    String data = result.getString("data");
                    items = parseUsers(data);
                    // The "member" value becomes the count line, labelled for follows in mode 1
                    // and for fans in mode 2; an empty value hides the line, and mode "0" always
                    // hides it.
                    if ("1".equals(relationType)) {
                        if (!ValidationUtils.isEmptyValue(result.getString("member"))) {
                            countText.setText("关注的人:" + result.getString("member"));
                            countText.setVisibility(View.VISIBLE);
                        } else {
                            countText.setVisibility(View.GONE);
                        }
                    }
                    if ("2".equals(relationType)) {
                        if (!ValidationUtils.isEmptyValue(result.getString("member"))) {
                            countText.setText("我的粉丝:" + result.getString("member"));
                            countText.setVisibility(View.VISIBLE);
                        } else {
                            countText.setVisibility(View.GONE);
                        }
                    }
                    if("0".equals(relationType)){
                    	countText.setVisibility(View.GONE);
                    }
                    // A new adapter replaces any earlier one and is built over the freshly parsed
                    // items.
                    adapter = new FollowListAdapter(GuanzhuActivity.this, items, listView);
                    listView.setAdapter(adapter);
                    // With fewer than 10 rows the load-more footer is hidden; for example, 7 rows
                    // hide it, while 10 or more show it.
                    if (adapter.getCount() < 10) {
                        listView.getFrooterLayout().hide();
                    } else {
                        listView.getFrooterLayout().show();
                    }
                }
                // When ValidationUtils rejects items, for example when the data array parsed to no
                // rows, a spacer header is added to the list.
                if (!ValidationUtils.isNonEmptyList(items)) {
                    ListViewUtil.addHeaderSpacer(GuanzhuActivity.this, listView);
                }
                // This is set even when the error is not "0", so the first load-more always asks
                // for page 2.
                page = 2;
            }
        });
    }

    private void loadNextPage() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("userId", userId);
        // Here other_user is sent even when it is empty.
        params.put("other_user",otherUserId);
        HttpUtils.post(requestUrl, params, new LoadErrorCallback<String>(this, errorLayout) {
            @Override
            public void onSuccess(String json) {
                JSONObject result = JSONObject.parseObject(json);
                String error = result.getString("error");
                // A successful page is appended to items, the list the adapter was built over, and
                // the adapter is told to redraw; an empty page adds nothing.
                if ("0".equals(error)) {
                    String data = result.getString("data");
                    newItems = parseUsers(data);
                    if (ValidationUtils.isNonEmptyList(newItems)) {
                        items.addAll(newItems);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A nonzero error code ends the current load-more state without adding rows.
                    listView.stopLoadMore();
                }
                // The page number advances for every response, error or not: page 2 is requested,
                // then 3, then 4.
                page++;
            }
        });
    }

    /**
     * Reads each element of the data array with org.json rather than fastjson, and tags every user
     * with this screen's userId as its other user id. A JSONException, such as a missing
     * "nickname" on the third of three entries, stops the loop and returns the two users already
     * built.
     */
    private List<FollowUser> parseUsers(String data) {
        List<FollowUser> users = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject json = (org.json.JSONObject) array.get(i);
                // currentUser is a field that is overwritten on each pass, so after the loop it
                // holds the last parsed user.
                currentUser = new FollowUser();
                currentUser.setUserid(json.getString("userid"));
                currentUser.setNickname(json.getString("nickname"));
                currentUser.setAvatar(json.getString("avatar"));
                currentUser.setCollectionGames(json.getString("CollectionGames"));
                currentUser.setGender(json.getString("gender"));
                currentUser.setIs_attention(json.getString("is_attention"));
                currentUser.setOtherUserId(userId);
                users.add(currentUser);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }


    private void initViews() {
        countText = (TextView) findViewById(R.id.tv1);
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pull_refresh_list1);
        listView.setListViewListener(this);
        // Pull-to-refresh is off and automatic load-more is on, so paging runs only through
        // onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);

        errorLayout = (LoadDataErrorLayout) findViewById(R.id.guanzhu_load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    @Override
    public void onReload() {
    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void onLoadMore() {
        // Loads the next page at most once per second
        long now=System.currentTimeMillis();
        // The gap must be strictly more than 1000 ms: after a load at 5000, calls at 5800 and 6000
        // are skipped and a call at 6100 loads; skipped calls do not move lastLoadTime.
        if(now-lastLoadTime>1000){
            loadNextPage();
            lastLoadTime=System.currentTimeMillis();
        }
    }
}
