/*
 * Lets the user search for an app and returns the chosen app's id and title to the calling screen
 * as an activity result. Typing requests live suggestions; enter, the head text button or tapping
 * a suggestion starts a paged search whose results fill a load-more list. suggestPending stops
 * suggestion responses from replacing the results once a search has started, and page tracks the
 * last requested results page: onLoadMore advances it and a failed later page rolls it back.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.BaseListAdapter;
import com.norrifen.modifysbapp.adapter.GameAppListAdapter;
import com.norrifen.modifysbapp.adapter.SearchQuickResultAdapter;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo2;
import com.norrifen.modifysbapp.util.KeyboardUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AppSearchActivity extends BaseActivity implements View.OnClickListener, RefreshListview.RefreshListener {
    private RelativeLayout headReturnLayout;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView headTextView;
    private RefreshListview resultListView;
    private ListView suggestListView;
    private List<AppInfo2> suggestions;
    private SearchQuickResultAdapter suggestAdapter;
    private BaseListAdapter<AppInfo> appAdapter;
    GameAppListAdapter searchResultAdapter;
    private List<AppInfo> searchResults;
    private LoadDataErrorLayout errorLayout;
    private LinkedList<AppInfo> recentApps;
    /**
     * Set when a suggestion request goes out and cleared by startSearch, so a suggestion response
     * that arrives after a search has started is ignored.
     */
    private boolean suggestPending;
    private String userId;
    /**
     * Number of the last requested results page; reset to 1 by startSearch.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_search);

        initViews();
        bindListeners();

        // Read after the listeners are bound and sent as the userid parameter with every search
        // request.
        userId = PrefsUtils.getString("uid");
    }

    @Override
    public void initViews() {
        headReturnLayout = (RelativeLayout) findViewById(R.id.search_head_return_layout);
        searchEdit = (EditText) findViewById(R.id.search_main_search_tv);
        clearButton = (ImageView) findViewById(R.id.search_clear_et_word_iv);
        headTextView = (TextView) findViewById(R.id.search_head_text_tv);
        resultListView = (RefreshListview) findViewById(R.id.app_result_listview);
        suggestListView = (ListView) findViewById(R.id.app_listview);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.app_common_load_data_error_layout);

        headReturnLayout.setOnClickListener(this);
        headTextView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Pull-to-refresh is off and automatic load-more is on, so onLoadMore drives paging and
        // onRefresh is never needed.
        resultListView.setAutoLoadEnable(true);
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(true);
        resultListView.setListViewListener(this);

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The intent is only used as result data for the caller; it carries the tapped
                // app's id as a string and its title, then the screen finishes.
                Intent intent = new Intent(AppSearchActivity.this, PublishActivity.class);
                AppInfo item=(AppInfo)adapterView.getItemAtPosition(i);
                intent.putExtra("gameid", "" + item.getAppID());
                intent.putExtra("gamename", item.getTitle());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_head_return_layout:
                finish();
                break;
            case R.id.search_head_text_tv:
                // Submits whichever label afterTextChanged has set; with an empty box submitSearch
                // falls back to the hint.
                submitSearch();
                break;
            case R.id.search_clear_et_word_iv:
                // Clearing the text fires afterTextChanged with an empty string, which hides both
                // lists and resets the head text.
                if (!"".equals(searchEdit.getText().toString().trim())) {
                    ViewUtil.setTextIfChanged(searchEdit, "");
                    KeyboardUtil.showSoftInput(searchEdit);
                }
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo2 appInfo = (AppInfo2) parent.getItemAtPosition(position);
                if (ValidationUtils.isNotEmptyValue(appInfo.getAppName())) {
                    // Clearing and inserting fire afterTextChanged twice: the insert sends a
                    // suggestion request and sets suggestPending, and startSearch then clears the
                    // flag so that response is ignored.
                    ViewUtil.setTextIfChanged(searchEdit, "");
                    searchEdit.getEditableText().insert(0, appInfo.getAppName());
                    startSearch(appInfo.getAppName());
                }
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only ACTION_DOWN triggers a search, so the matching key-up does not search a
                // second time; returning true consumes the down event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 搜索 
                    submitSearch();
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = searchEdit.getText().toString();
                // Empty text hides both lists and relabels the head button; non-empty text
                // requests suggestions for the full current text on every change.
                if (keyword == null || "".equals(keyword)) {
                    setLoadingVisible(View.GONE);
                    ViewUtil.setVisibility(View.GONE, clearButton);
                    ViewUtil.setTextIfChanged(headTextView, "取消");
                } else {
                    requestSuggestions(keyword);
                    ViewUtil.setVisibility(View.VISIBLE, clearButton);
                    ViewUtil.setTextIfChanged(headTextView, "搜索");
                }
            }
        });
    }

    private void submitSearch() {
        String keyword = searchEdit.getText().toString().trim();
        if (ValidationUtils.isEmptyValue(keyword)) {
            // Inserting the hint into the box fires afterTextChanged, which sends a suggestion
            // request that startSearch then invalidates by clearing suggestPending.
            keyword = searchEdit.getHint().toString().trim();
            searchEdit.getEditableText().insert(0, keyword);
        }
        startSearch(keyword);
    }

    private void startSearch(String key) {
        // Cleared first so any suggestion response still in flight cannot swap the suggestion list
        // back in over the results.
        suggestPending = false;
        // 隐藏键盘
        KeyboardUtil.hideSoftInput(searchEdit);
        ViewUtil.setVisibilityAll(View.VISIBLE, new View[]{
                errorLayout, resultListView});
        ViewUtil.setVisibility(View.GONE, suggestListView);

        // Old rows are cleared so a new keyword does not show the previous results while page 1
        // loads.
        if (searchResultAdapter != null) {
            searchResultAdapter.clearGames();
        }
        page = 1;
        searchApps(key, 1);
    }

    /**
     * A response is applied only if no search has started since and the box still holds exactly
     * this keyword. After typing "a" then "ab", a late response for "a" is dropped because the
     * text is now "ab". The adapter is created on the first accepted response and updated in place
     * afterwards.
     */
    private void requestSuggestions(final String keyword) {
        suggestPending = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keywords", keyword);
        HttpUtil.requestSuggest(AppConstants.HOST + AppConstants.SEARCH_SUGGEST_PATH, params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (suggestPending && !ValidationUtils.isEmptyValue(result) && keyword
                            .equals(searchEdit.getText().toString())) {
                        JSONObject object = new JSONObject(result);
                        if (object.getInt("error") == 0) {
                            String data = object.getString("data");
                            suggestions = parseSuggestions(data);
                            if (suggestAdapter == null) {
                                suggestAdapter = new SearchQuickResultAdapter(getBaseContext(), suggestions, searchEdit
                                        .getText().toString());
                                suggestListView.setAdapter(suggestAdapter);
                            } else {
                                suggestAdapter.updateItems(suggestions);
                            }
                        }
                        // The suggestion list is shown even when the error field is non-zero,
                        // keeping the previous suggestions; any exception instead hides both
                        // lists.
                        setLoadingVisible(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    setLoadingVisible(View.GONE);
                }
            }
        });
    }

    /**
     * Entries with an empty gameid are skipped. A JSONException stops the loop and returns the
     * entries parsed so far; an element that is not a JSONObject fails the cast, which the
     * caller's Throwable catch handles.
     */
    private List<AppInfo2> parseSuggestions(String data) {
        List<AppInfo2> result = new ArrayList<AppInfo2>();

        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                AppInfo2 appInfo = new AppInfo2();
                if (ValidationUtils.isNotEmptyValue(jsonObject.getString("gameid"))) {
                    appInfo.setAppId(jsonObject.getString("gameid"));
                    appInfo.setAppName(jsonObject.getString("title"));
                    result.add(appInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Page 1 builds a new adapter, and later pages append to the existing one.
     */
    private void searchApps(String key, final int pageIndex) {
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userId);
        params.put("keyword", key);
        params.put("page", pageIndex);

        HttpUtil.requestSearch(AppConstants.SEARCH_URL, params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back only when a page after the first fails and is still the latest
                // request, so the next load-more asks for the same page again: if page 3 fails,
                // page goes back to 2 and the next onLoadMore requests 3.
                if (pageIndex > 1 && page == pageIndex) {
                    page--;
                    resultListView.getFrooterLayout().setHasMoreData();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                com.alibaba.fastjson.JSONObject object = JSON.parseObject(result);
                if (object.getIntValue("error") == 0) {
                    String data = object.getString("data");
                    // Holds only the most recently returned page, not the accumulated results.
                    searchResults = JSON.parseArray(data, AppInfo.class);
                    if (pageIndex == 1) {
                        // 显示搜索结果
                        searchResultAdapter = new GameAppListAdapter(AppSearchActivity.this, searchResults, AppSearchActivity.this);
                        resultListView.setAdapter(searchResultAdapter);
                    } else {
                        searchResultAdapter.addGames(searchResults);
                    }
                    // Fewer than 10 items in the returned page marks the end, e.g. a first page of 7
                    // shows no more data.
                    if (searchResults == null || searchResults.size() < 10) {
                        resultListView.getFrooterLayout().setNoMoreData();
                    } else {
                        resultListView.getFrooterLayout().setHasMoreData();
                    }
                } else {
                    // On a non-zero error code, the footer is marked as having no more data only
                    // if the previous page held results.
                    if (ValidationUtils.isNonEmptyList(searchResults)) {
                        resultListView.getFrooterLayout().setNoMoreData();
                    }
                }
            }
        });

    }

    /**
     * 显示和隐藏ListView
     *
     * @param visibility 可见性
     */
    private void setLoadingVisible(int visibility) {
        // VISIBLE shows suggestions and hides results; any other value hides both lists.
        if (visibility == View.VISIBLE) {
            ViewUtil.setVisibility(View.VISIBLE, suggestListView);
            ViewUtil.setVisibility(View.GONE, resultListView);
        } else {
            ViewUtil.setVisibilityAll(View.GONE, new View[]{
                    suggestListView, resultListView});
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onError in searchApps rolls it back if this page fails.
        // The keyword is re-read from the box, so text edited since the search is sent with the
        // next page number.
        page++;
        String key = searchEdit.getText().toString().trim();
        searchApps(key, page);
    }

}
