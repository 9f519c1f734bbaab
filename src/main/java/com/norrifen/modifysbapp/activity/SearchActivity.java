/*
 * Runs the app search screen: typing in the input field requests live suggestions, while the idle
 * screen shows a horizontal list of hot apps and clickable tags for past keywords. Submitting a
 * keyword (doSearch, then search2) resets the shared paging fields and starts two requests at
 * once: WDJmanager's search and the app's own server search. Their callbacks meet through
 * searchResults, insertIndex, pageIndex and wdjFailed, so whichever answers second decides what
 * the result list shows. An empty WDJ answer, or a server error on page one, switches to the
 * external API in searchFallback. Load-more calls searchApps again with the current pageIndex.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.HotSearchAdapter;
import com.norrifen.modifysbapp.adapter.RRecommendItemThreeAdapter;
import com.norrifen.modifysbapp.adapter.SearchQuickResultAdapter;
import com.norrifen.modifysbapp.adapter.AppListAdapter;
import com.norrifen.modifysbapp.adapter.SearchTagListHelper;
import com.norrifen.modifysbapp.adapter.SubjectGridAdapter;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo2;
import com.norrifen.modifysbapp.model.ColumnBean;
import com.norrifen.modifysbapp.model.SearchTag;
import com.norrifen.modifysbapp.stat.AppBean;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.KeyboardUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.SearchInfoDao;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.view.CommentListLayout;
import com.norrifen.modifysbapp.view.BaseFlowLayout;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.SubjectGridView;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.tencent.assistant.supersdk.APISDK;
import com.tencent.assistant.supersdk.DataCallback;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
        LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private EditText searchInput;// 搜索输入框
    private ImageView searchButton;// 搜索按钮
    private ListView suggestListView;
    private GridView gridView;

    /**
     * Set true when a suggestion request starts and false by search2, so a suggestion response
     * that arrives after a search was submitted is dropped.
     */
    private boolean isSearching;
    private boolean isFirstLoad = true;

    private View searchResultView;
    private LoadDataErrorLayout errorLayout;
    private LoadDataErrorLayout resultErrorLayout;
    private RefreshListview resultListView;
    private SearchQuickResultAdapter suggestAdapter;
    private RelativeLayout hotSearchLayout;
    private RecyclerView hotAppRecycler;
    private TextView hotWordTitle;

    List<AppInfo> pendingList = new ArrayList<>();
    List<AppInfo> cachedList = new ArrayList<>();
    private LinkedList<AppInfo> pendingApps;
    private AppListAdapter resultListAdapter;
    List<AppInfo2> suggestList;
    private View clearView;
    private LinearLayout bottomLayout;
    private BaseFlowLayout tagFlowLayout;
    private ImageView deleteView;
    /**
     * Last submitted keyword; onLoadMore and onRefresh search with it again.
     */
    private String keyword;

    /**
     * Position in the merged result list where own-server items are placed. parseWdjResults raises
     * it for each WDJ ad, searchWdjApi raises it for each sdk-flagged item, and later own-server
     * pages are inserted there.
     */
    private int insertIndex = 0;
    private String pageContext = "";
    boolean isFirstPage = true;
    boolean hasNext = true;
    List<AppBean> appInfos;
    private int lastIndex = -1;
    /**
     * Next own-server page to fetch. The value 1 means the first page is still pending, which
     * searchApps treats specially. Every path that builds the result adapter sets it to 2.
     */
    int pageIndex = 1;
    /**
     * Page number sent to the fallback API; it becomes 2 after the first fallback page and then
     * grows by one per page.
     */
    int wdjPageIndex = 1;
    /**
     * Set when the WDJ search fails, so a first own-server page that arrives afterwards is shown
     * on its own.
     */
    private boolean wdjFailed;
    boolean enabled = true;


    /**
     * Most recent page from the own server. search2 resets it to an empty list so the WDJ merge
     * loop finds no items if the WDJ answer comes first.
     */
    List<AppInfo> searchResults = null;
    List<AppInfo> placeholderList = null;
    List<AppInfo> appCache = new ArrayList<>();
    private View headView;
    private HotSearchAdapter searchHeadAdapter;
    RRecommendItemThreeAdapter recommendAdapter;
    /**
     * Related keywords from the own-server response; items clicked in commentListLayout are looked
     * up here by position.
     */
    private List<String> keywordList;
    private SubjectGridView resultGridView;
    private View resultFooterView;
    SubjectGridAdapter resultAdapter;
    private List<AppInfo> wdjAppList;
    /**
     * Hint text passed by the caller; when it is non-null, an empty search uses the hint as the
     * keyword.
     */
    private String hintName;
    private List<AppInfo> hotAppList;
    private RelativeLayout historyLayout;
    private CommentListLayout commentListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both init methods must run before the extras are read, because the extras branch writes
        // to searchInput and may call doSearch, which needs resultListView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout);
        initViews();
        initResultViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hintName = extras.getString("searchHintName");
            if (!ValidationUtils.isEmptyValue(hintName)) {
                searchInput.setHint(hintName);
            } else {
                final String searchName = extras.getString("searchName");
                if (!ValidationUtils.isEmptyValue(searchName)) {
                    // The field starts empty, so the selection (-1 or 0) is never below length 0
                    // and the append branch runs. Appending fires the TextWatcher, which asks for
                    // suggestions but does not run a search.
                    int selection = searchInput.getSelectionStart();
                    if (selection >= 0 && selection < searchInput.length()) {
                        Editable editable = searchInput.getEditableText();
                        editable.insert(0, searchName);
                        doSearch();
                    } else {
                        searchInput.append(searchName);
                    }
                }
            }
        }
    }

    @Override
    public void initViews() {
        searchInput = ViewUtil.findActivityView(this, R.id.search_main_search_tv);
        clearView = ViewUtil.findActivityView(this, R.id.search_clear_et_word_iv);
        clearView.setOnClickListener(this);
        searchButton = ViewUtil.findActivityView(this, R.id.search_head_search_iv);
        searchButton.setOnClickListener(this);
        ViewUtil.setActivityClickListenerById(this, R.id.search_head_return_layout, this);
        suggestListView = ViewUtil.findActivityView(this, R.id.search_quick_result_listview);
        suggestListView.setDividerHeight(1);
        // These panels form the idle screen; search2 hides them, and clearing the field or
        // clicking a tag makes them visible again.
        hotSearchLayout = (RelativeLayout) findViewById(R.id.hot_search_main_layout);
        hotAppRecycler = (RecyclerView) findViewById(R.id.hot_search_app_layout_recyclerview);
        hotWordTitle = (TextView) findViewById(R.id.search_pager_hot_word_title_tv);
        bottomLayout = (LinearLayout) findViewById(R.id.search_bottom_layout);
        tagFlowLayout = (BaseFlowLayout) findViewById(R.id.tag_layout);
        deleteView = (ImageView) findViewById(R.id.search_pager_delete_iv);
        deleteView.setOnClickListener(this);
        commentListLayout = (CommentListLayout) findViewById(R.id.search_bottom_content_layout);
        historyLayout = (RelativeLayout) findViewById(R.id.histoty_layout);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotAppRecycler.setLayoutManager(manager);
        commentListLayout.setItemClickListener(new CommentListLayout.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clears the field first so the keyword from keywordList replaces the old text
                // rather than being put in front of it.
                ViewUtil.setTextIfChanged(searchInput, "");
                if (ValidationUtils.isNonEmptyList(keywordList)) {
                    String tagKeyword = keywordList.get(position);
                    Editable editable = searchInput.getEditableText();
                    editable.insert(0, tagKeyword);
                }
                // The panels are made visible here, but doSearch hides them again in search2; they
                // stay visible only when the keyword is empty and there is no hint.
                resetSearchState();
                bottomLayout.setVisibility(View.GONE);
                hotSearchLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.VISIBLE);
                doSearch();

            }
        });

        // The calls below need the views found above, and initTags also hides historyLayout when
        // the store holds no keywords.
        ListViewUtil.setupInput(searchInput);
        bindListeners();
        loadRecommend();
        initTags();
    }

    private void initTags() {
        tagFlowLayout.removeAllViews();
        // Each stored SearchTag becomes one tag view; the list is read once here, and the deletion
        // button clears the views rather than calling this again.
        final List<SearchTag> tags = SearchInfoDao.getInstance().loadAll();
        if (ValidationUtils.isNonEmptyList(tags)) {
            if (tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_tv, tagFlowLayout, false);
                    textView.setText(tags.get(i).getTagname());

                    // Copies the loop index into a final local so each click handler reads its own
                    // tag.
                    final int b = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewUtil.setTextIfChanged(searchInput, "");
                            String tagKeyword = tags.get(b).getTagname();
                            searchInput.getEditableText().insert(0, tagKeyword);
                            resetSearchState();
                            bottomLayout.setVisibility(View.GONE);
                            hotSearchLayout.setVisibility(View.VISIBLE);
                            historyLayout.setVisibility(View.VISIBLE);
                            doSearch();
                        }
                    });
                    tagFlowLayout.addView(textView);
                }
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }


    }

    private void doSearch() {
        // Removes the footer grid that an earlier result may have added, before new results
        // arrive.
        resultListView.removeFooterView(resultFooterView);
        String keyword = searchInput.getText().toString().trim();
        if (ValidationUtils.isEmptyValue(keyword)) {
            if (hintName != null) {
                // With an empty field, the hint becomes the keyword and is also typed into the
                // field, so the user sees what was searched.
                keyword = searchInput.getHint().toString().trim();
                searchInput.getEditableText().insert(0, keyword);
            } else {
                return;
            }
        }
        search2(keyword);
    }

    private void loadRecommend() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        // Asks for hot apps for the stored uid; the title and horizontal list appear only when the
        // response carries error 0.
        HttpUtil.request(AppConstants.searchKeywordsQueryPath, params, new LoadErrorCallback<String>(SearchActivity.this, null) {

            @Override
            public void onSuccess(String result) {
                try {
                    if (!ValidationUtils.isEmptyValue(result)) {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("error") == 0) {
                            hotWordTitle.setVisibility(View.VISIBLE);
                            hotAppRecycler.setVisibility(View.VISIBLE);
                            String listStr = json.getString("data");
                            hotAppList = JSON.parseArray(listStr, AppInfo.class);
                            recommendAdapter = new RRecommendItemThreeAdapter(SearchActivity.this, hotAppList);
                            hotAppRecycler.setAdapter(recommendAdapter);
                            recommendAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                                @Override
                                public void onStringClick(String title, int position) {
                                }

                                @Override
                                public void onViewClick(View v, int position) {
                                    // Looks up the clicked app by adapter position in the list
                                    // that was parsed from this response.
                                    AppNavigator.handleAppClick(hotAppList.get(position), SearchActivity.this);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * VISIBLE shows suggestions and hides the results; any other value hides both, so the idle
     * panels behind them show through.
     */
    private void setSuggestVisible(int sfzVisible) {
        if (sfzVisible == View.VISIBLE) {
            ViewUtil.setVisibility(View.VISIBLE, suggestListView);
            ViewUtil.setVisibility(View.GONE, searchResultView);
        } else {
            ViewUtil.setVisibilityAll(View.GONE, suggestListView, searchResultView);
        }
    }

    private void initResultViews() {
        searchResultView = ViewUtil.findActivityView(this, R.id.search_result_listview);
        resultErrorLayout = (LoadDataErrorLayout) ViewUtil.findChildView(searchResultView, R.id.load_data_error_layout);
        resultListView = (RefreshListview) ViewUtil.findChildView(searchResultView, R.id.pull_refresh_list);
        // Pull-to-refresh is off and auto load-more is on, so scrolling to the end calls
        // onLoadMore, which fetches the next own-server page.
        resultListView.setListViewListener(this);
        resultListView.setPullRefreshEnable(false);
        resultListView.setPullLoadEnable(true);
        resultListView.setAutoLoadEnable(true);
        headView = View.inflate(this, R.layout.search_head_view, null);
        // Footer shown under short result lists; it holds a grid of recommended apps whose clicks
        // open the app.
        resultFooterView = View.inflate(this, R.layout.search_result_layout, null);
        resultGridView = (SubjectGridView) resultFooterView.findViewById(R.id.search_result_griview);
        resultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                // Only apps with a non-empty getIsTencentApp value are reported to StatReporter
                // before navigation.
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                    StatReporter.reportPageClick(appInfo);
                }
                AppNavigator.handleAppClick(appInfo, SearchActivity.this);
            }
        });
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        pendingApps = new LinkedList<>();
    }

    /**
     * Everything both callbacks read is reset before the two requests start: pageIndex,
     * wdjPageIndex, wdjFailed, insertIndex, and a new empty searchResults list. insertIndex must
     * start at 0 because parseWdjResults adds to it while parsing.
     */
    private void search2(String keyword) {
        this.keyword = keyword;
        hotSearchLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        resultListView.removeFooterView(resultFooterView);
        // Cancels pending suggestion updates so the suggestion list does not cover the results.
        isSearching = false;
        KeyboardUtil.hideKeyboard(searchInput);
        ViewUtil.setVisibility(View.VISIBLE, searchResultView);
        searchResults = new ArrayList<AppInfo>();
        pageIndex = 1;
        wdjPageIndex = 1;
        wdjFailed = false;
        insertIndex = 0;
        searchWdjApi(keyword);
        searchApps(keyword);

    }

    private void searchApps(final String keyword) {
        // Keeps the page this request was made for, so the page counter advances from it once the
        // response arrives.
        final int requestPage = pageIndex;
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("keyword", keyword);
        params.put("version", AppConstants.appVersion);
        params.put("page", pageIndex);
        HttpUtil.request(AppConstants.searchItemsPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(result);
                    String json = jsonObj.getString("error");
                    if ("0".equals(json)) {
                        SearchTag searchTag = new SearchTag();
                        searchTag.setTagname(keyword);
                        // A keyword enters the history only after a successful response;
                        // saveIfUnique keeps the history free of duplicates.
                        SearchInfoDao.getInstance().saveIfUnique(searchTag);
                        searchResults = JSONArray.parseArray(jsonObj.getString("data"), AppInfo.class);
                        for (int i = 0; i < searchResults.size(); i++) {
                            searchResults.get(i).setUs_page("search");
                        }
                        keywordList = JSON.parseArray(jsonObj.getString("keyword"), String.class);
                        String amount = jsonObj.getString("amount");
                        // A reward amount other than empty or "0" is announced in a toast with
                        // that amount.
                        if (!ValidationUtils.isEmptyValue(amount) && !amount.equals("0")) {
                            ToastUtils.showToast(getApplicationContext(), "完成搜索任务,金币+" + amount);
                        }
                        // The first page only stores results and sets the bottom margin: the WDJ
                        // response merges them, or, when it came first, they join as a later page.
                        // Later pages are deduplicated and inserted at insertIndex, and only then
                        // does pageIndex advance.
                        if (pageIndex == 1) {
                            ListViewUtil.setMargins(searchResultView, 0, 0, 0, 48);
                            if (ValidationUtils.isNonEmptyList(searchResults)) {
                                if (wdjFailed) showOwnResults();
                            }
                        } else {
                            // Later pages are stripped of duplicates before insertion at
                            // insertIndex. For example, with insertIndex 3, page 2 starts at row
                            // 3, ahead of the rows that were there.
                            AppListUtils.removeDuplicates(searchResults);
                            resultListAdapter.insertItems(searchResults, insertIndex);
                            pageIndex = requestPage + 1;
                        }
                    } else {
                        if (pageIndex == 1) {
                            // Only a first-page error switches to the fallback API; errors on
                            // later pages leave the list unchanged.
                            searchFallback(keyword);
                        }
                    }
                } catch (Throwable t) {
                    // Any parse failure is printed and ignored, leaving the list as it was.
                    t.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the load-more footer never stays in its
                // loading state.
                resultListView.stopLoadMore();
            }
        });
    }

    private void searchFallback(final String keyword) {
        Map<String, Object> pam = new HashMap<String, Object>();
        // The fallback API takes the keyword as q and its own page counter, separate from
        // pageIndex.
        pam.put("q", keyword);
        pam.put("page", wdjPageIndex);
        HttpUtil.requestExternal(AppConstants.searchApiUrl, pam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    List<ColumnBean> data = new ArrayList<>();
                    com.alibaba.fastjson.JSONObject json = JSON.parseObject(result);
                    String amount = json.getString("errno");
                    // Only errno "0" counts as success; any other value shows the empty-result
                    // view.
                    if ("0".equals(amount)) {
                        resultErrorLayout.hideError();
                        SearchTag searchTag = new SearchTag();
                        searchTag.setTagname(keyword);
                        SearchInfoDao.getInstance().saveIfUnique(searchTag);
                        List<ColumnBean> columnBeans = JSON.parseArray(json.getString("data"), ColumnBean.class);
                        data = columnBeans;
                        List<AppInfo> appInfoList = convertToAppInfos(data);
                        if (wdjPageIndex == 1) {
                            // On the first fallback page a new adapter replaces the list's
                            // contents; on later pages only the counter advances.
                            resultListAdapter = new AppListAdapter(SearchActivity.this, appInfoList, resultListView, SearchActivity.this);
                            resultListView.setAdapter(resultListAdapter);
                            resultListView.setVisibility(View.VISIBLE);
                            wdjPageIndex = 2;
                        } else {
                            ++wdjPageIndex;
                        }
                        // A page with fewer than 20 items is taken as the last one; for example,
                        // 12 items show the no-more footer.
                        if (appInfoList.size() < 20) {
                            resultListView.getFrooterLayout().showNoMore();
                        }
                    } else {
                        resultErrorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both adapters rebind their rows when the activity returns to the foreground.
        if (resultListAdapter != null) {
            resultListAdapter.notifyDataSetChanged();
        }

        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one AppInfo per fallback item by copying the ColumnBean getters into the setters used
     * here, so each ColumnBean field feeds the AppInfo field named on its line.
     */
    public List<AppInfo> convertToAppInfos(List<ColumnBean> columnBeans) {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (int i = 0; i < columnBeans.size(); i++) {
            AppInfo appInfo = new AppInfo();
            appInfo.setIcon(columnBeans.get(i).getTitle());
            appInfo.setDownUrl(columnBeans.get(i).getSubtitle());
            // The download URL list is a JSON array literal with a single entry, made by string
            // concatenation, so a quote in the URL is not escaped.
            appInfo.setDownUrl_arr("[\"" + columnBeans.get(i).getSubtitle() + "\"]");
            // The download count comes from parseDownloadCount and is stored as text.
            appInfo.setDownSize("" + parseDownloadCount(columnBeans.get(i).getIconUrl()));
            appInfo.setBriefContent(columnBeans.get(i).getDescription());
            appInfo.setShowFileSize(formatFileSize(columnBeans.get(i).getAuthor()));
            appInfo.setTitle(columnBeans.get(i).getDate());
            // The position number is padded to at least eight characters with padNumeric.
            appInfo.setAppID(padNumeric("" + columnBeans.get(i).getPosition()));
            appInfo.setApkid(columnBeans.get(i).getTag());
            appInfo.setPackName(columnBeans.get(i).getTag());
            appInfo.setModelid("12");
            appInfo.setUs_page("search");
            appInfos.add(appInfo);
        }

        return appInfos;
    }

    /**
     * Removes ASCII letters, then appends 0, 1, 2 and so on until the string is eight characters
     * long. "ab12" becomes "12" and then "12012345"; an empty input becomes "01234567"; inputs of
     * eight or more characters stay as they are.
     */
    public static String padNumeric(String input) {
        String result = input.replaceAll("[a-zA-Z]", "");

        int i = 0;
        while (result.length() < 8) {
            result += i;
            i++;
        }

        return result;
    }

    private String formatFileSize(String fileSize) {
        String size = "10M";
        try {
            // Integer division by 1024 twice rounds down: "5242880" gives 5 and so "5M", while
            // "1048575" gives "0M".
            int temp = Integer.valueOf(fileSize) / 1024 / 1024;
            size = String.valueOf(temp) + "M";
        } catch (Exception e) {

        }
        return size;
    }


    /**
     * Reads a count written with a unit character: the number before the first unit is multiplied
     * by 1e8, by 10000, or taken as is, depending on which character is found. "3.5" before the
     * first unit gives 350000000, "12" before the second gives 120000, and "800" before the third
     * gives 800. Text with none of the units, or null, returns the default 10000.
     */
    private int parseDownloadCount(String downS) {
        int count = 10000;
        int index = -1;
        try {
            if (downS.contains("亿")) {
                index = downS.indexOf("亿");
                count = (int) (Float.valueOf(downS.substring(0, index)) * 1e8f);
            } else if (downS.contains("万")) {
                index = downS.indexOf("万");
                // The second unit accepts only whole numbers, so "5.6" before it throws and the
                // default 10000 is returned.
                count = Integer.valueOf(downS.substring(0, index)) * 10000;
            } else if (downS.contains("次")) {
                index = downS.indexOf("次");
                count = Integer.valueOf(downS.substring(0, index));
            }
        } catch (Exception e) {
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清空搜索框
            case R.id.search_clear_et_word_iv:
                // The keyboard is shown only when there was text to clear; the reset and the idle
                // panels below apply either way.
                String searchWord = searchInput.getText().toString().trim();
                if (!"".equals(searchWord)) {
                    ViewUtil.setTextIfChanged(searchInput, "");
                    KeyboardUtil.showKeyboard(searchInput);
                }
                resetSearchState();
                bottomLayout.setVisibility(View.GONE);
                hotSearchLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.VISIBLE);
                break;
            // 返回
            case R.id.search_head_return_layout:
                finish();
                break;
            case R.id.search_pager_delete_iv:
                // Empties the keyword store and the tag views together, so the history on screen
                // matches the store.
                SearchInfoDao.getInstance().deleteAll();
                tagFlowLayout.removeAllViews();
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.search_head_search_iv:
                // Drops the old adapters first so the new results create fresh ones rather than
                // adding to the old lists.
                resetSearchState();
                doSearch();
                break;
            default:
                break;
        }
    }

    private void resetSearchState() {
        // suggestList is cleared only when an adapter exists, because it is only assigned in the
        // same response that builds or updates that adapter.
        if (suggestAdapter != null) {
            suggestList.clear();
            suggestAdapter = null;
        }
        // Setting resultListAdapter to null matters: searchFallback and the WDJ callbacks build a
        // new one, but page two of searchApps would call insertItems on the null field.
        if (resultListAdapter != null) {
            resultListAdapter.clearItems();
            resultListAdapter = null;
        }
        if (ValidationUtils.isNonEmptyList(appCache)) {
            appCache.clear();
        }
        if (ValidationUtils.isNonEmptyList(keywordList)) {
            keywordList.clear();
        }
    }


    private void bindListeners() {
        // 为suggestListView增加条目点击事件
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen for the clicked suggestion, passing its appId in a
                // Bundle.
                AppInfo2 app = (AppInfo2) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchActivity.this, AppContentPagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appId", app.getAppId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key press is handled and consumed; the matching key release is passed
                // on.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doSearch();
                    return true;
                } else {
                    return false;
                }
            }

        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the text decides what is shown: trimmed non-empty text requests
                // suggestions and shows the clear icon, while empty text hides the suggestions,
                // the results and the clear icon.
                String keyword = searchInput.getText().toString().trim();
                if (keyword != null && !"".equals(keyword)) {
                    searchSuggestions(keyword);
                    ViewUtil.setVisibility(View.VISIBLE, clearView);
                } else {
                    if (hintName != null) {
                        setSuggestVisible(View.GONE);
                        ViewUtil.setVisibility(View.GONE, clearView);
                    } else {
                        setSuggestVisible(View.GONE);
                        ViewUtil.setVisibility(View.GONE, clearView);
                    }
                }
            }
        });
    }

    private void searchSuggestions(final String keyword) {
        isSearching = true;
        Map<String, Object> params = new HashMap<>();
        params.put("keywords", keyword);
        // Requests run one per text change and are not cancelled; the checks in onSuccess drop
        // stale answers.
        HttpUtil.request(AppConstants.searchTipPath, params, new LoadErrorCallback<String>(getApplicationContext(), null) {


            @Override
            public void onSuccess(String result) {
                try {
                    // The trimmed keyword must equal the untrimmed current text. If the user has
                    // typed "abc " in the meantime, "abc" no longer matches, so the answer is
                    // dropped.
                    if (isSearching && !ValidationUtils.isEmptyValue(result) && keyword.equals(searchInput.getText().toString())) {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("error") == 0) {
                            String listStr = json.getString("data");
                            suggestList = parseSuggestions(listStr);
                            if (suggestAdapter == null) {
                                suggestAdapter = new SearchQuickResultAdapter(getBaseContext(), suggestList, keyword);
                                suggestListView.setAdapter(suggestAdapter);
                            } else {
                                suggestAdapter.updateItemsAndKeyword(suggestList, keyword);
                            }
                        }
                        // The suggestion list is shown even when the error code is not 0, in which
                        // case it keeps its previous items.
                        setSuggestVisible(View.VISIBLE);
                    }
                } catch (Throwable t) {
                    // A malformed response hides both the suggestions and the results.
                    setSuggestVisible(View.GONE);
                }
            }
        });
    }

    /**
     * Parse the suggestion JSON phrases for the autocomplete feature.
     */
    private List<AppInfo2> parseSuggestions(String listStr) {
        // Items whose gameid is empty are skipped. A missing gameid or title key throws, which
        // ends parsing and returns the items collected so far.
        List<AppInfo2> suggestList = new ArrayList<>();
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(listStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                AppInfo2 suggestion = new AppInfo2();
                if (ValidationUtils.isNotEmptyValue(jsonObject.getString("gameid"))) {
                    suggestion.setAppId(jsonObject.getString("gameid"));
                    suggestion.setAppName(jsonObject.getString("title"));
                    suggestList.add(suggestion);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return suggestList;
    }

    private void openAppDetail(String appId) {
        Intent intent = new Intent(this, AppContentPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void searchTencent(final String keyword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("pageContext", pageContext);
            jsonObject.put("pageSize", 20);
            jsonObject.put("searchSrc", 0);
            jsonObject.put("searchScene", 0);
            APISDK.getInstance().dataGetter().request(5, jsonObject.toString(), new DataCallback() {
                @Override
                public void onResponse(int reqType, int passBack, int retCode, String data) {
                    LogUtil.log("tencent", data);
                    if (retCode == 0) {
                        resultErrorLayout.hideError();
                        ListViewUtil.setMargins(searchResultView, 0, 0, 0, 0);
                        SearchTag searchTag = new SearchTag();
                        searchTag.setTagname(keyword);
                        SearchInfoDao.getInstance().saveIfUnique(searchTag);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            final String appJson = jsonObject.getString("appList");
                            hasNext = jsonObject.getBoolean("hasNext");
                            pageContext = jsonObject.getString("pageContext");
                            int ret = jsonObject.getInt("ret");
                            Log.e("pageContext:", pageContext + "ret:" + ret + "ishasnext:" + hasNext);
                            final List<AppBean> list = JSON.parseArray(appJson, AppBean.class);
                            ListViewUtil.toAppInfoList(list);
                            if (isFirstPage) {
                                isFirstPage = false;
                                resultListView.setVisibility(View.VISIBLE);
                            }
                            StatReporter.reportPageShow();
                            VqsApp.d().execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < list.size(); i++) {
                                        StatReporter.reportListAppShow(list.get(i));
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (searchResults.size() < 20) {
                            resultListView.getFrooterLayout().showNoMore();
                        }
                    } else {
                        resultErrorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private List<AppInfo> searchTencentRecommend(final String keyword) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keyword", keyword);
            jsonObject.put("pageContext", pageContext);
            jsonObject.put("pageSize", 8);
            jsonObject.put("searchSrc", -2);
            jsonObject.put("searchScene", 0);
            APISDK.getInstance().dataGetter().request(5, jsonObject.toString(), new DataCallback() {
                @Override
                public void onResponse(int reqType, int passBack, int retCode, String data) {
                    try {
                        Log.e("====》", data);
                        if (retCode == 0) {
                            resultErrorLayout.hideError();
                            JSONObject jsonObject = new JSONObject(data);
                            String appJson = jsonObject.getString("appList");

                            appInfos = JSON.parseArray(appJson, AppBean.class);
                            appCache = AppListUtils.takeFirstFour(SearchActivity.this, ListViewUtil.toAppInfoList(appInfos));
                            if (ValidationUtils.isNonEmptyList(searchResults)) {
                                if (searchResults.size() <= 2) {
                                    resultListView.addFooterView(resultFooterView);
                                    if (ValidationUtils.isNonEmptyList(appCache)) {
                                        resultAdapter = new SubjectGridAdapter(SearchActivity.this, appCache, SearchActivity.this);
                                        resultGridView.setAdapter(resultAdapter);
                                    }
                                }

                                resultListView.setAdapter(resultListAdapter);
                                resultListView.getFrooterLayout().showNoMore();
                                pageIndex = 2;
                                if (ValidationUtils.isNonEmptyList(keywordList)) {
                                    SearchTagListHelper searchTagListHelper = new SearchTagListHelper(SearchActivity.this);
                                    commentListLayout.setAdapter(searchTagListHelper);
                                    searchTagListHelper.setItems(keywordList);
                                    searchTagListHelper.populateList();
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            if (ValidationUtils.isNonEmptyList(appInfos)) {
                                StatReporter.reportPageShow();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<AppBean> ite = AppListUtils.takeFirstFourItems(appInfos);
                                        for (AppBean appInfo : ite) {
                                            StatReporter.reportListAppShow(appInfo);
                                        }
                                    }
                                }).start();

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appCache;
    }

    @Override
    public void onRefresh() {

        pageIndex = 1;
        pendingList.clear();
        resultListView.removeHeaderView(resultFooterView);
        searchApps(keyword);
    }

    @Override
    public void onReload() {

    }

    /**
     * The footer is reset when the response arrives, so no second request starts meanwhile.
     */
    @Override
    public void onLoadMore() {
        searchApps(keyword);
    }

    @Override
    public void loadData() {

    }


    private void searchWdjApi(final String keyword) {
        // The answer is a JSON array of apps. A non-empty array is merged with the own-server
        // results, and an empty one switches to the fallback API.
        WDJmanager.getInstance().search(keyword, new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    final org.json.JSONArray json = new org.json.JSONArray(result);
                    if (json.length() > 0) {
                        // Parsing also raises insertIndex once for each ad, so after this call the
                        // own-server items are placed behind the ads.
                        wdjAppList = parseWdjResults(json);
                        resultErrorLayout.hideError();
                        List<AppInfo> mergeList = new ArrayList<>();
                        if (ValidationUtils.isNonEmptyList(wdjAppList)) {
                            mergeList.addAll(wdjAppList);
                        }
                        // sdk-flagged results go to the top, the rest after the ads
                        for (int i = 0; i < searchResults.size(); i++) {
                            if (!ValidationUtils.isEmptyValue(searchResults.get(i).getAdd_sdk())) {
                                if (searchResults.get(i).getAdd_sdk().equals("1")) {
                                    mergeList.add(0, searchResults.get(i));
                                    ++insertIndex;
                                } else {
                                    mergeList.add(insertIndex, searchResults.get(i));
                                }
                            } else {
                                mergeList.add(insertIndex, searchResults.get(i));
                            }
                        }

                        resultListAdapter = new AppListAdapter(SearchActivity.this, mergeList, resultListView, SearchActivity.this);
                        resultListView.setAdapter(resultListAdapter);
                        resultListView.getFrooterLayout().showNoMore();
                        // Page 2 is the next own-server page, because this merge already holds
                        // page 1 when searchApps answered first.
                        pageIndex = 2;
                        SearchTagListHelper searchTagListHelper = new SearchTagListHelper(SearchActivity.this);
                        commentListLayout.setAdapter(searchTagListHelper);
                        searchTagListHelper.setItems(keywordList);
                        searchTagListHelper.populateList();
                        if (ValidationUtils.isNonEmptyList(keywordList)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        searchFallback(keyword);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // If the own-server page is already here it is shown now; otherwise searchApps
                // shows it when it arrives, because it checks this flag.
                wdjFailed = true;
                if (ValidationUtils.isNonEmptyList(searchResults)) {
                    showOwnResults();
                }
            }

        });
    }

    private void showOwnResults() {
        // Copies searchResults into a new list, so the adapter does not share the list that the
        // next searchApps response will reassign.
        resultListAdapter = new AppListAdapter(SearchActivity.this, new ArrayList<AppInfo>(searchResults), resultListView, SearchActivity.this);
        resultListView.setAdapter(resultListAdapter);
        pageIndex = 2;
    }

    private List<AppInfo> parseWdjResults(org.json.JSONArray json) throws JSONException {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        for (int i = 0; i < json.length(); i++) {
            // Each array element is read as a string and parsed again as an object; a missing key
            // throws JSONException out to searchWdjApi's handler.
            JSONObject jsonit = new JSONObject(json.getString(i));
            AppInfo appInfo = new AppInfo();
            appInfo.setIcon(jsonit.getString("icon"));
            appInfo.setThumb(jsonit.getString("icon"));
            appInfo.setDownUrl(jsonit.getString("url"));
            appInfo.setDownSize(jsonit.getString("downloadCount"));
            appInfo.setShowFileSize(formatFileSize(jsonit.getString("FileSize")));
            appInfo.setTitle(jsonit.getString("title"));
            appInfo.setAppID(jsonit.getString("id"));
            appInfo.setIntro(jsonit.getString("description"));
            appInfo.setBriefContent(jsonit.getString("description"));
            appInfo.setImg(jsonit.getString("img"));
            appInfo.setAd(jsonit.getString("wdj_ad"));
            appInfo.setPackName(jsonit.getString("packageName"));
            appInfo.setMd5Wan(jsonit.getString("md5"));
            appInfo.setModelid("12");
            appInfo.setApkid("wandou");
            appInfo.setPojie("0");
            // The download URL list holds one URL, the one WDJmanager derives from the item's url.
            appInfo.setDownUrl_arr("[\"" + WDJmanager.getInstance().getSearchDownUrl(jsonit.getString("url"), "0") + "\"]");
            appInfo.setWdjDownPage("0");
            appInfo.setUs_page("search");
            // Counting ads here is what positions the own-server items behind them in
            // searchWdjApi.
            if (appInfo.getAd().equals("true")) {
                ++insertIndex;
            }
            try {
                String detailParam = jsonit.getString("detailParam");
                // Keeps the text between the last "bid=" and the next "&": "x?bid=42&y=1" gives
                // "42". With no "&" after it, substring throws and the item keeps no detailParam
                // but is still added.
                detailParam = detailParam.substring(detailParam.lastIndexOf("bid=") + 4);
                detailParam = detailParam.substring(0, detailParam.indexOf("&"));
                appInfo.setDetailParam(detailParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            appInfos.add(appInfo);
        }
        // Sorts by the ad text in ascending order, then reverses, so "true" items, which sort
        // after "false", end up first. For example, [false1, true1, false2] sorts to [false1,
        // false2, true1] and reverses to [true1, false2, false1].
        Collections.sort(appInfos, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareAd((AppInfo) lhs, (AppInfo) rhs);
            }

            public int compareAd(AppInfo o1, AppInfo o2) {
                return o1.getAd().compareTo(o2.getAd());
            }
        });
        Collections.reverse(appInfos);
        return appInfos;
    }


}
