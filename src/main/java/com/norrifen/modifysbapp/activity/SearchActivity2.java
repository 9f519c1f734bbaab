/*
 * Drives an app search screen with three parts: a text field that shows live suggestions, an idle
 * view with a hot-app row and saved history tags, and a results list filled from three independent
 * sources. Typing runs loadSuggestions for each new trimmed text. Enter, the search icon, a
 * history tag or a related keyword go through performSearch to startSearch, which hides the idle
 * panels and sends searchWdj, searchApi and searchBaidu together. searchApi replaces searchResults
 * and picks the list layout, and the other two callbacks check searchResults.size() when they
 * arrive to decide between adding a section and adding a footer row. currentKeyword blocks repeat
 * searches and stale searchApi responses, requestActive drops suggestion responses once a full
 * search starts, and clearResults empties every shared list before each new search.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.download.StatisticsReporter;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.RRecommendItemThreeAdapter;
import com.norrifen.modifysbapp.adapter.SearchQuickResultAdapter;
import com.norrifen.modifysbapp.adapter.AppListAdapter;
import com.norrifen.modifysbapp.adapter.SearchTagListHelper;
import com.norrifen.modifysbapp.adapter.SearchMultiAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.ColumnBean;
import com.norrifen.modifysbapp.model.AppGroup;
import com.norrifen.modifysbapp.model.SearchTag;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.AppInfo2;
import com.norrifen.modifysbapp.stat.AppBean;
import com.norrifen.modifysbapp.stat.StatReporter;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.SearchInfoDao;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.KeyboardUtil;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick serves the four header and panel views registered in initViews. onRetry is wired to the
 * error layout's reload button in initResultView.
 */
public class SearchActivity2 extends BaseActivity implements View.OnClickListener, LoadDataErrorLayout.OnReloadListener, RefreshListview.OnRefreshListener {

    //搜索框
    private EditText searchEt;
    //清除图标
    private View clearIv;
    //搜索图标
    private ImageView searchIv;
    //热门搜索
    private RelativeLayout hotSearchLayout;
    //热门搜索列表适配器
    RRecommendItemThreeAdapter hotAppAdapter;
    //热门搜索列表
    private RecyclerView hotAppRecyclerView;
    /**
     * Replaced on each successful loadHotApps response. The hot row's click listener looks items
     * up here by position.
     */
    private List<AppInfo> hotAppList;
    private TextView hotWordTitleTv;
    //删除历史搜索
    private ImageView deleteIv;
    //历史搜索
    private RelativeLayout historyLayout;
    //历史搜索标签
    private BaseFlowLayout tagLayout;
    //相关搜索词底栏
    private LinearLayout bottomLayout;
    private CommentListLayout commentListLayout;
    /**
     * Related keywords from the latest searchApi response. showKeywords hands this list to the
     * bottom bar, and the bar's click listener reads it back by position, so both must see the
     * same list.
     */
    private List<String> keywords;


    //搜索联想列表
    private ListView quickResultList;
    /**
     * Stays null until the first accepted suggestion response. clearResults sets it back to null,
     * so the next response builds a fresh adapter instead of updating an old one.
     */
    private SearchQuickResultAdapter suggestionAdapter;

    //搜索联想结果
    List<AppInfo2> suggestions;

    //当前搜索词
    private String currentKeyword = "";
    //外部传入的搜索词
    private String hintKeyword;

    /**
     * Footer view that holds resultGrid. performSearch and startSearch detach it before each
     * search, and ListView.removeFooterView does nothing when the view is not attached.
     */
    private View resultFooter;

    //WDJ推荐结果列表适配器
    RRecommendItemThreeAdapter wdjAdapter;
    //WDJ 推荐结果列表
    private RecyclerView wdjRecyclerView;
    /**
     * Set from each WDJ response and cleared by clearResults. The WDJ footer's click listeners
     * index into it, so it must match the items given to wdjAdapter.
     */
    private List<AppInfo> wdjResults;
    private TextView wdjTitleTv;
    //wdj推荐
    private View wdjRecommendView;
    //点击wdj更多标题
    private RelativeLayout wdjTitleLayout;

    //百度推荐结果
    private List<AppInfo> baiduResults;
    //百度推荐结果列表适配器
    RRecommendItemThreeAdapter baiduAdapter;
    //百度推荐结果列表
    private RecyclerView baiduRecyclerView;
    private TextView baiduTitleTv;
    //百度推荐
    private View baiduRecommendView;
    //百度更多标题
    private RelativeLayout baiduTitleLayout;

    //综合搜索结果适配器
    SearchMultiAdapter mixedAdapter;
    //综合搜索结果
    private List<AppGroup> mixedSections = new ArrayList<AppGroup>();

    private List<AppGroup> extraSections = new ArrayList<AppGroup>();

    /**
     * Filled by searchAppList and emptied by clearResults.
     */
    List<AppBean> appList;

    //综合搜索结果结果容器
    private View resultContainer;

    //游戏搜索接口结果列表及适配器
    List<AppInfo> searchResults = new ArrayList<AppInfo>();
    /**
     * Built only when searchApi returns three or fewer results. With more than three, mixedAdapter
     * drives resultListView instead.
     */
    private AppListAdapter resultAdapter;
    //游戏搜索接口结果列表
    private ListView resultListView;
    //加载错误页面
    private LoadDataErrorLayout loadErrorLayout;
    /**
     * Index used by appendResults for ad items. At 0 the first ad goes to index 3; after any ad it
     * becomes 10. startSearch resets it to 0 for each new keyword.
     */
    private int insertPosition = 0;
    private SubjectGridView resultGrid;
    /**
     * Sent as pageContext in searchAppList's query JSON. Nothing in this class changes it from
     * empty.
     */
    private String pageContext = "";
    /**
     * Keyword of the most recent startSearch. onRetry repeats the search with it, even if the
     * field text has changed since.
     */
    private String lastKeyword;
    //加载更多
    private int pageNumber = 1;
    /**
     * Set to true by loadSuggestions and to false by startSearch. A suggestion response that
     * arrives while it is false is ignored, so a full search hides any pending suggestions.
     */
    private boolean requestActive;
    /**
     * Set to true by each searchApi response whose error is 0, and to false otherwise. onLoadMore
     * only advances pageNumber while it is true.
     */
    private boolean hasMore = false;

    List<AppInfo> pendingResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_layout2);

        // Must run first. It finds searchEt and the panels that the later steps write to, and it
        // starts the hot-app and history loads.
        initViews();
        // After the activity is recreated, the saved text becomes hintKeyword, and currentKeyword
        // is reset so the same word can be searched again.
        if (null != savedInstanceState) {
            currentKeyword = "";
            hintKeyword = savedInstanceState.getString("keyword");
        }
        //初始化游戏查询结果列表数据
        initResultView();

        //外部传入的进行查询
        Bundle bundle = this.getIntent().getExtras();
        // Intent extras override any hintKeyword restored from the saved state.
        if (null != bundle) {
            hintKeyword = bundle.getString("searchHintName");
            // searchHintName only sets the field's hint. performSearch later searches with the
            // hint text when the field is empty and hintKeyword is non-null.
            if (!ValidationUtils.isEmptyValue(hintKeyword)) {
                searchEt.setHint(hintKeyword);
            } else {
                String kw = bundle.getString("searchName");
                if (!ValidationUtils.isEmptyValue(kw)) {
                    // A field that is still empty has length 0, so any selection index falls into
                    // the append branch. That branch fills the field and lets the text watcher
                    // load suggestions, but it does not start a search.
                    int selectionIndex = searchEt.getSelectionStart();
                    if (selectionIndex < 0 || selectionIndex >= searchEt.length()) {
                        searchEt.append(kw);
                    } else {
                        // Reached only when the cursor sits inside text already in the field. The
                        // keyword is put in front of that text and then searched.
                        searchEt.getEditableText().insert(0, kw);
                        performSearch();
                    }
                }
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保留搜索的词在被回收后，系统回复 页面时，还能保留
        outState.putString("keyword", searchEt.getText().toString().trim());
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }


    /**
     * Notifies every adapter that exists, so rows redraw from their current items when the screen
     * comes back to the front. hotAppAdapter is null until loadHotApps succeeds, hence the checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != resultAdapter)
            resultAdapter.notifyDataSetChanged();
        if (null != hotAppAdapter)
            hotAppAdapter.notifyDataSetChanged();
        if (null != wdjAdapter)
            wdjAdapter.notifyDataSetChanged();
        if (null != baiduAdapter)
            baiduAdapter.notifyDataSetChanged();
        if (null != mixedAdapter)
            mixedAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        // Looks up the header and idle-panel views. It then inflates search_type2_layout twice, so
        // the WDJ and Baidu sections each get their own title, RecyclerView and adapter. Finally
        // it attaches listeners and starts the hot-app and history loads.
        searchEt = (EditText) ViewUtil.findActivityView(this, R.id.search_main_search_tv);
        clearIv = ViewUtil.findActivityView(this, R.id.search_clear_et_word_iv);
        clearIv.setOnClickListener(this);
        searchIv = (ImageView) ViewUtil.findActivityView(this, R.id.search_head_search_iv);
        searchIv.setOnClickListener(this);
        ViewUtil.setActivityClickListenerById(this, R.id.search_head_return_layout, this);

        quickResultList = (ListView) ViewUtil.findActivityView(this, R.id.search_quick_result_listview);
        quickResultList.setDividerHeight(1);

        hotSearchLayout = (RelativeLayout) findViewById(R.id.hot_search_main_layout);
        hotAppRecyclerView = (RecyclerView) findViewById(R.id.hot_search_app_layout_recyclerview);
        hotWordTitleTv = (TextView) findViewById(R.id.search_pager_hot_word_title_tv);
        bottomLayout = (LinearLayout) findViewById(R.id.search_bottom_layout);
        tagLayout = (BaseFlowLayout) findViewById(R.id.tag_layout);
        deleteIv = (ImageView) findViewById(R.id.search_pager_delete_iv);
        deleteIv.setOnClickListener(this);

        commentListLayout = (CommentListLayout) findViewById(R.id.search_bottom_content_layout);
        historyLayout = (RelativeLayout) findViewById(R.id.histoty_layout);


        //wdj推荐相关
        wdjRecommendView = LayoutInflater.from(this).inflate(R.layout.search_type2_layout, null);
        wdjTitleTv = (TextView) wdjRecommendView.findViewById(R.id.recommend_item_one_title_tv);
        wdjRecyclerView = (RecyclerView) wdjRecommendView.findViewById(R.id.recommend_item_one_recyclerview);
        wdjTitleLayout = (RelativeLayout) wdjRecommendView.findViewById(R.id.recommend_title_layout);
        LinearLayoutManager wdjLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        wdjRecyclerView.setLayoutManager(wdjLinearLayoutManager);
        // Created empty. searchWdj gives it items only when its response takes the footer path.
        wdjAdapter = new RRecommendItemThreeAdapter(this);
        wdjRecyclerView.setAdapter(wdjAdapter);

        //百度推荐相关
        baiduRecommendView = LayoutInflater.from(this).inflate(R.layout.search_type2_layout, null);
        baiduTitleTv = (TextView) baiduRecommendView.findViewById(R.id.recommend_item_one_title_tv);
        baiduRecyclerView = (RecyclerView) baiduRecommendView.findViewById(R.id.recommend_item_one_recyclerview);
        baiduTitleLayout = (RelativeLayout) baiduRecommendView.findViewById(R.id.recommend_title_layout);
        LinearLayoutManager baiduLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        baiduRecyclerView.setLayoutManager(baiduLinearLayoutManager);
        baiduAdapter = new RRecommendItemThreeAdapter(this);
        baiduRecyclerView.setAdapter(baiduAdapter);



        // Tapping a related keyword puts it in the field and searches. The current keyword itself
        // is ignored.
        commentListLayout.setItemClickListener(new CommentListLayout.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (ValidationUtils.isNonEmptyList(keywords)) {
                    String tag = keywords.get(position);
                    // Tapping the keyword that was just searched does nothing, because
                    // performSearch would reject it anyway.
                    if (!tag.equals(currentKeyword)) {
                        ViewUtil.setTextIfChanged(searchEt, "");
                        searchEt.getEditableText().insert(0, tag);
                        bottomLayout.setVisibility(View.GONE);
                        hotSearchLayout.setVisibility(View.VISIBLE);
                        historyLayout.setVisibility(View.VISIBLE);

                        performSearch();
                    }
                }
            }
        });


        // 设置热门应用列表的布局样式
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        hotAppRecyclerView.setLayoutManager(layoutManager);


        ListViewUtil.setupEditText(searchEt);
        // From here on, every change to searchEt reaches afterTextChanged. This includes the
        // programmatic inserts made by performSearch and by the tag and keyword listeners.
        bindListeners();
        // 获取数据中热门关键字
        loadHotApps();
        fillTags();
    }

    //吧搜索关键词填到历史记录中
    private void fillTags() {
        // Rebuilds the history flow layout from SearchInfoDao, so the old tag views are removed
        // first. It is called from initViews, so keywords that searchApi saves during this visit
        // show up only when it runs again.
        tagLayout.removeAllViews();
        TextView tv;
        // An empty or null list from the DAO takes the else branch and hides the history panel.
        final List<SearchTag> tags = SearchInfoDao.getInstance().loadAll();
        if (ValidationUtils.isNonEmptyList(tags)) {
            if (tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    tv = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_tv, tagLayout, false);
                    tv.setText(tags.get(i).getTagname());
                    // The index is copied into a final local, so each listener reads its own tag
                    // from the tags list captured when the view was built.
                    final int position = i;
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Clearing the field and then inserting at index 0 leaves exactly the
                            // tag in the field. The insert fires the text watcher, which asks for
                            // suggestions; startSearch then discards them by clearing
                            // requestActive.
                            ViewUtil.setTextIfChanged(searchEt, "");
                            final String tag = tags.get(position).getTagname();
                            searchEt.getEditableText().insert(0, tag);
                            bottomLayout.setVisibility(View.GONE);
                            hotSearchLayout.setVisibility(View.VISIBLE);
                            historyLayout.setVisibility(View.VISIBLE);
                            performSearch();
                        }
                    });
                    tagLayout.addView(tv);
                }
                historyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }

    }




    // 执行搜索
    private void performSearch() {
        resultListView.removeFooterView(resultFooter);
        String keyword = searchEt.getText().toString().trim();
        // An empty field falls back to the hint, but only when hintKeyword was set by the intent
        // or by restored state. The hint text in the field, not hintKeyword itself, becomes the
        // keyword.
        if (ValidationUtils.isEmptyValue(keyword)) {
            if (null == hintKeyword) {
                return;
            }
            keyword = searchEt.getHint().toString().trim();
            // Writing the hint into the field fires the text watcher while currentKeyword still
            // holds the old value. The watcher therefore requests suggestions, and startSearch
            // drops them.
            searchEt.getEditableText().insert(0, keyword);
        }
        // Only a keyword different from currentKeyword starts a search. clearResults keeps
        // currentKeyword, but the clear icon resets it, so re-entering the last searched word
        // without clearing does not search again.
        if (keyword.equals(currentKeyword)) {
            return;
        }

        // Set before clearResults and startSearch, so callbacks from searchApi requests for an
        // older keyword fail their currentKeyword check and are ignored.
        currentKeyword = keyword;

        clearResults();

        //进行基础业务查询
        startSearch(keyword);

        // Clears any WDJ or Baidu footer left from the previous keyword. The new responses add
        // their own footer again when they take the footer path.
        resultListView.removeFooterView(wdjRecommendView);
        resultListView.removeFooterView(baiduRecommendView);
    }



  //加载热门搜索
    private void loadHotApps() {
        // Sends the current user id and builds the hot-app row only from a non-empty response
        // whose error field is 0. On any other response the row keeps no adapter and the title
        // stays as laid out.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtil.request(AppConstants.searchKeywordsQueryPath, params, new LoadErrorCallback<String>(this, null) {
            @Override
            public void onSuccess(String response) {
                try {
                    if (!ValidationUtils.isEmptyValue(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("error") == 0) {
                            hotWordTitleTv.setVisibility(View.VISIBLE);
                            String appListString = jsonObject.getString("data");
                            // The data field is parsed straight into AppInfo items with fastjson.
                            // The row's adapter is built over this same list.
                            hotAppList = JSON.parseArray(appListString, AppInfo.class);
                            hotAppAdapter = new RRecommendItemThreeAdapter(SearchActivity2.this, hotAppList);
                            hotAppRecyclerView.setAdapter(hotAppAdapter);
                            hotAppAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                                @Override
                                public void onViewClick(View view, int position) {
                                    // The position indexes hotAppList, the list the adapter was
                                    // created with.
                                    AppNavigator.handleAppClick(hotAppList.get(position), SearchActivity2.this);
                                }

                                @Override
                                public void onStringClick(String id, int position) {
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON leaves the hot row without an adapter. The screen goes on
                    // without it.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Takes a View visibility constant but only tests for 0, which is View.VISIBLE. That case
     * shows the suggestion list and hides the results container. Any other value, such as
     * View.GONE, hides both.
     */
    private void setResultVisible(int visibility) {
        if (visibility == 0) {
            ViewUtil.setVisibility(View.VISIBLE, quickResultList);
            ViewUtil.setVisibility(View.GONE, resultContainer);
        } else {
            ViewUtil.setVisibilityAll(View.GONE, quickResultList, resultContainer);
        }
    }


    // 初始化列表结果
    private void initResultView() {
        // The error layout and the pull-refresh list are both looked up inside resultContainer.
        // This must run before any search, since performSearch and startSearch use resultListView
        // and loadErrorLayout.
        resultContainer = ViewUtil.findActivityView(this, R.id.search_result_listview);
        //加载失败

        loadErrorLayout = ViewUtil.findChildView(resultContainer, R.id.load_data_error_layout);
        loadErrorLayout.setReLoadBtnListener(this);
        //结果列表
        resultListView = ViewUtil.findChildView(resultContainer, R.id.pull_refresh_list);

        resultFooter = View.inflate(this, R.layout.search_result_layout, null);
        resultGrid = (SubjectGridView) resultFooter.findViewById(R.id.search_result_griview);

        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid items are AppInfo. A click is reported to StatReporter only when the item's
                // isTencentApp value is non-empty, and it is always passed to AppNavigator.
                AppInfo appInfo = (AppInfo) parent.getItemAtPosition(position);
                if (ValidationUtils.isNotEmptyValue(appInfo.getIsTencentApp())) {
                    StatReporter.reportPageClick(appInfo);
                }
                AppNavigator.handleAppClick(appInfo, SearchActivity2.this);
            }
        });
    }

    /**
     * Switches the screen from idle to results. It shows the loading state, hides the hot, history
     * and related-keyword panels and the keyboard, and resets the ad insert index. It then sends
     * the three source requests, whose answers arrive independently and in no fixed order.
     */
    private void startSearch(String keyword) {
        currentKeyword = keyword;
        loadErrorLayout.showLoading();

        // Kept so that onRetry can repeat this exact keyword.
        lastKeyword = keyword;
        hotSearchLayout.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

        resultListView.removeFooterView(resultFooter);

        // Any suggestion response still in flight now finds requestActive false and returns
        // without showing the suggestion list.
        requestActive = false;
        //影藏键盘
        KeyboardUtil.hideKeyboard(searchEt);
        //显示搜索结果容器
        ViewUtil.setVisibility(View.VISIBLE, resultContainer);
        insertPosition = 0;

        searchWdj(keyword);
        searchApi(keyword, 1);
        // searchApi asks for page 1 and searchBaidu for page 0. searchWdj sends no page.
        searchBaidu(keyword, 0);


    }

    /**
     * 转换为应用列表数据结构
     */
    public List<AppInfo> convertToAppList(List<ColumnBean> columnBeanList) {
        // Copies ColumnBean fields into different AppInfo fields. date goes to icon; subtitle goes
        // to the download URL and a one-element JSON array; iconUrl becomes a download count
        // through parseDownloadCount; author goes to the brief; description becomes a size through
        // formatFileSize; url goes to title; tag goes to both apkid and package name. An empty
        // input gives an empty list.
        List<AppInfo> result = new ArrayList<>();
        for (int i = 0; i < columnBeanList.size(); i++) {
            AppInfo appInfo = new AppInfo();
            appInfo.setIcon(columnBeanList.get(i).getDate());
            appInfo.setDownUrl(columnBeanList.get(i).getSubtitle());
            appInfo.setDownUrl_arr("[\"" + columnBeanList.get(i).getSubtitle() + "\"]");
            appInfo.setDownSize(parseDownloadCount(columnBeanList.get(i).getIconUrl()) + "");
            appInfo.setBriefContent(columnBeanList.get(i).getAuthor());
            appInfo.setShowFileSize(formatFileSize(columnBeanList.get(i).getDescription()));
            appInfo.setTitle(columnBeanList.get(i).getUrl());
            // For example, position 12 becomes "12012345" through padNumeric.
            appInfo.setAppID(padNumeric(columnBeanList.get(i).getPosition()+""));//位置用作AppId
            appInfo.setApkid(columnBeanList.get(i).getTag());
            appInfo.setPackName(columnBeanList.get(i).getTag());
            appInfo.setModelid("12");
            appInfo.setUs_page("search");
            result.add(appInfo);
        }
        return result;
    }


    /**
     * Strips ASCII letters, then appends the digits 0, 1, 2 and so on until the text is at least
     * eight characters long. For example, "a12" becomes "12", then "120", "1201" … up to
     * "12012345". Input that is already eight or more characters after stripping is returned
     * without padding.
     */
    public static String padNumeric(String input) {
        String cleaned = input.replaceAll("[a-zA-Z]", "");
        int index = 0;
        // At most eight digits are appended, reached when the cleaned text is empty, giving
        // "01234567". So index never passes 7 and each append adds exactly one character.
        while (cleaned.length() < 8) {
            cleaned += index;
            index++;
        }
        return cleaned;
    }
    /**
     * Converts a byte count given as text to whole megabytes by two integer divisions. For
     * example, "5242880" / 1024 = 5120, and / 1024 = 5, giving "5M". "1048575" gives "0M". Null,
     * non-numeric or out-of-int-range input throws inside the try and returns the "10M" default.
     */
    private String formatFileSize(String fileSize) {
        String bytes = "10M";
        try {
            int size = Integer.valueOf(fileSize) / 1024;
            bytes = size / 1024 + "M";
        } catch (Exception e) {
        }
        return bytes;
    }
    /**
     * Reads a count written as a number followed by a unit character: 亿 multiplies by 100000000, 万
     * by 10000, and 次 means the plain number. For example, "1.5亿" gives 150000000, "3万" gives
     * 30000 and "120次" gives 120. Text with none of these units keeps the default of 10000.
     */
    private int parseDownloadCount(String iconUrl) {
        int downloadCount = 10000;
        try {
            if (iconUrl.contains("亿")) {
                float index = Float.valueOf(iconUrl.substring(0, iconUrl.indexOf("亿")));
                downloadCount = (int) (index * 100000000);

            } else if (iconUrl.contains("万")) {
                // Only the 亿 branch accepts decimals. "1.5万" fails in Integer.valueOf, the catch
                // swallows it, and the default 10000 is returned.
                downloadCount = Integer.valueOf(iconUrl.substring(0, iconUrl.indexOf("万"))) * 10000;
            } else if (iconUrl.contains("次")) {
                downloadCount = Integer.valueOf(iconUrl.substring(0, iconUrl.indexOf("次")));
            }
        } catch (Exception ex) {
        }
        return downloadCount;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_head_return_layout:
                finish();
                break;
            // Empties the field and reopens the keyboard, clears every result list and returns to
            // the idle panels.
            case R.id.search_clear_et_word_iv:
                if (!"".equals(searchEt.getText().toString().trim())) {
                    ViewUtil.setTextIfChanged(searchEt, "");
                    KeyboardUtil.showKeyboard(searchEt);
                }
                clearResults();
                // Resetting currentKeyword is what lets the same word be searched again after
                // clearing; performSearch rejects a keyword equal to it.
                currentKeyword = "";
                bottomLayout.setVisibility(View.GONE);
                hotSearchLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.search_head_search_iv:
                performSearch();
                break;
            // Removes the stored history and its tag views at once, without rebuilding through
            // fillTags.
            case R.id.search_pager_delete_iv:
                SearchInfoDao.getInstance().deleteAll();
                tagLayout.removeAllViews();
                historyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Empties each per-search list in place and notifies the adapters that show them. It does not
     * reset currentKeyword; the clear icon does that separately.
     */
    private void clearResults() {
        searchResults.clear();
        // suggestions is touched only when its adapter exists, because both are set together by
        // the first accepted suggestion response.
        if (null != suggestionAdapter) {
            suggestions.clear();
            suggestionAdapter.notifyDataSetChanged();
            suggestionAdapter = null;
        }
        if (ValidationUtils.isNonEmptyList(appList)) {
            appList.clear();
        }

        if (ValidationUtils.isNonEmptyList(keywords)) {
            keywords.clear();
        }

        if (ValidationUtils.isNonEmptyList(wdjResults)) {
            wdjResults.clear();
        }
        if (ValidationUtils.isNonEmptyList(mixedSections)) {
            mixedSections.clear();
        }

        if (ValidationUtils.isNonEmptyList(baiduResults)) {
            baiduResults.clear();
        }
        if (ValidationUtils.isNonEmptyList(extraSections)) {
            extraSections.clear();
        }

        // the list shown still holds the emptied lists: it is told, or it draws rows that are gone
        if (null != resultAdapter) {
            resultAdapter.notifyDataSetChanged();
        }
        if (null != mixedAdapter) {
            mixedAdapter.notifyDataSetChanged();
            // Nulled so that WDJ and Baidu responses arriving before the next searchApi answer
            // skip notifying an adapter that is no longer in use.
            mixedAdapter = null;
        }

    }

    private void bindListeners() {
        // A suggestion tap opens the detail screen for its app id and does not run a search.
        quickResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo2 curAppInfo = (AppInfo2) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchActivity2.this, AppContentPagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appId", curAppInfo.getAppId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only ACTION_DOWN is handled, so one Enter press starts one search. The matching
                // ACTION_UP is not consumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    performSearch();
                    result = true;
                }
                return result;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tobeKeyword = searchEt.getText().toString().trim();
                // An empty field hides both the suggestion list and the results container,
                // together with the clear icon.
                if (null == tobeKeyword || "".equals(tobeKeyword)) {
                    if (null == hintKeyword) {
                        setResultVisible(View.GONE);
                        ViewUtil.setVisibility(View.GONE, clearIv);
                        return;
                    }
                    //清除搜索结果
                    setResultVisible(View.GONE);
                    ViewUtil.setVisibility(View.GONE, clearIv);
                    return;
                }

                // Text equal to the keyword just searched does not bring suggestions back over the
                // results.
                if (tobeKeyword.equals(currentKeyword)) {
                    return;
                }

                // One request is sent for each distinct text, so fast typing sends several
                // requests. Any response whose keyword no longer matches the field is dropped in
                // onSuccess.
                loadSuggestions(tobeKeyword);//加载搜索词联想结果
                ViewUtil.setVisibility(View.VISIBLE, clearIv);
            }
        });

    }

    private void loadSuggestions(final String keyword) {
        // Re-arms suggestion responses that an earlier startSearch had disabled.
        requestActive = true;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keywords", keyword);
        HttpUtil.request(AppConstants.searchTipPath, params, new LoadErrorCallback<String>(getApplicationContext(), null) {
            @Override
            public void onSuccess(String response) {
                try {
                    // The response is applied only if no full search has started since, it is
                    // non-empty, and the trimmed field still holds exactly this keyword.
                    if (!requestActive) {
                        return;
                    }
                    if (ValidationUtils.isEmptyValue(response)) {
                        return;
                    }
                    if (!keyword.equals(searchEt.getText().toString().trim())) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("error") == 0) {
                        String json = jsonObject.getString("data");
                        // Replaces the list reference, so an existing adapter gets the new list
                        // and keyword through updateItemsAndKeyword rather than a plain notify.
                        suggestions = parseSuggestions(json);
                        if (suggestionAdapter == null) {
                            suggestionAdapter = new SearchQuickResultAdapter(getBaseContext(), suggestions, keyword);
                            quickResultList.setAdapter(suggestionAdapter);
                        } else {
                            suggestionAdapter.updateItemsAndKeyword(suggestions, keyword);
                        }
                        setResultVisible(View.VISIBLE);

                    } else {
                        setResultVisible(View.GONE);

                    }

                } catch (Throwable e) {
                    // Any parse or adapter failure hides the suggestion list instead of showing
                    // partial results.
                    setResultVisible(View.GONE);
                    return;
                }
            }
        });
    }

    private List<AppInfo2> parseSuggestions(String json) {
        // Only entries with a non-empty gameid are kept. For example, [{gameid:"5"},{gameid:""}]
        // yields one item. A JSONException stops the loop and returns the items parsed so far.
        List<AppInfo2> ret = new ArrayList<AppInfo2>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject curJsonObject = (JSONObject) (jsonArray.get(i));
                AppInfo2 curAppInfo = new AppInfo2();
                if (ValidationUtils.isNotEmptyValue(curJsonObject.getString("gameid"))) {
                    curAppInfo.setAppId(curJsonObject.getString("gameid"));
                    curAppInfo.setAppName(curJsonObject.getString("title"));
                    ret.add(curAppInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;

    }

    @Override
    public void onRetry() {
        // Repeats all three source requests for lastKeyword after emptying the lists and
        // removing the recommendation footers.
        resultListView.removeHeaderView(resultFooter);
        resultListView.removeFooterView(wdjRecommendView);
        resultListView.removeFooterView(baiduRecommendView);
        clearResults();
        // onRetry repeats the search with lastKeyword, so it searches the same word again even if
        // the field has been edited.
        startSearch(lastKeyword);
    }

    @Override
    public void onLoadNothing() {

    }

    @Override
    public void onLoadMore() {
        // Only the page counter moves here, and only while the last searchApi response had error
        // 0.
        if (!hasMore) {
            return;
        }
        pageNumber++;
    }


    @Override
    public void loadData() {

    }

    /**
     * Posts the user id, keyword, app version and page to the item-search endpoint. This source
     * alone saves history, supplies related keywords and decides which list layout is used.
     */
    private void searchApi(final String keyword, final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("keyword", keyword);
        params.put("version", AppConstants.appVersion);
        params.put("page", page);

        HttpUtil.requestDirect(AppConstants.apiHost + AppConstants.searchItemsPath, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Responses for a keyword that is no longer current are ignored. This covers older
                // searches and the field being cleared with the clear icon.
                if (!keyword.equals(currentKeyword)) {
                    return;
                }
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject.getIntValue("error") == 0) {
                        hasMore = true;
                        loadErrorLayout.dismiss();
                        SearchTag searchTag = new SearchTag();
                        searchTag.setTagname(keyword);
                        // A keyword is written to history only after a successful response.
                        // saveIfUnique is called for every success, so repeat searches go through
                        // that method's own duplicate handling.
                        SearchInfoDao.getInstance().saveIfUnique(searchTag);

                        // Reassigns searchResults to the parsed list. searchWdj and searchBaidu
                        // read its size later to pick their layout.
                        searchResults = com.alibaba.fastjson.JSONArray.parseArray(jsonObject.getString("data"), AppInfo.class);
                        for (AppInfo appInfo : searchResults) {
                            appInfo.setUs_page("search");
                        }


                        // With more than three results, every source becomes a section of one
                        // SearchMultiAdapter over mixedSections. With three or fewer, the results
                        // use AppListAdapter and the other sources appear as horizontal footer
                        // rows.
                        if (searchResults.size() > 3) {
                            mixedSections.add(new AppGroup("搜索结果", "vqs", searchResults));
                            // Handed mixedSections, the same list that later WDJ and Baidu
                            // sections are added to before they call notifyDataSetChanged.
                            mixedAdapter = new SearchMultiAdapter(SearchActivity2.this, mixedSections, keyword);
                            resultListView.setAdapter(mixedAdapter);
                        } else {
                            resultAdapter = new AppListAdapter(SearchActivity2.this, searchResults, resultListView, SearchActivity2.this);
                            resultListView.setAdapter(resultAdapter);
                        }

                        keywords = JSON.parseArray(jsonObject.getString("keyword"), String.class);
                        String amount = jsonObject.getString("amount");
                        // A non-empty amount other than "0" is shown as a coin reward toast.
                        if (!ValidationUtils.isEmptyValue(amount) && !amount.equals("0")) {
                            ToastUtils.showToast(getApplicationContext(), "完成搜索任务,金币+" + amount);
                        }
                        showKeywords();
                        ListViewUtil.updateLayout(resultContainer, 0, 0, 0, 48);
                    } else {
                        hasMore = false;
                        loadErrorLayout.showErrorState(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                } catch (Throwable ex) {
                    // A malformed response still dismisses the loading state, leaving whatever the
                    // list held.
                    ex.printStackTrace();
                    loadErrorLayout.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (keyword.equals(currentKeyword)) {
                    // A request failure shows the server-error page only while this keyword is
                    // still current.
                    loadErrorLayout.showErrorState(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Adds new items to searchResults, moving items whose ad value is "true" forward. For example,
     * with five results and new [ad, x, ad]: the first ad goes to index 3 (size 6), x is appended
     * (size 7), and the second ad is appended because index 10 is past the end. An empty list
     * takes every item in order.
     */
    private void appendResults(List<AppInfo> newSearchResults) {
        if (searchResults.size() > 0) {
            for (int i = 0; i < newSearchResults.size(); i++) {
                if (!ValidationUtils.isEmptyValue(newSearchResults.get(i).getAd())) {
                    if (newSearchResults.get(i).getAd().equals("true")) {
                        if (insertPosition < 3) {
                            if (searchResults.size() > 3) {
                                searchResults.add(3, newSearchResults.get(i));
                            } else {
                                searchResults.add(newSearchResults.get(i));
                            }

                        } else {
                            if (insertPosition < searchResults.size()) {
                                searchResults.add(insertPosition, newSearchResults.get(i));
                            } else {
                                searchResults.add(newSearchResults.get(i));
                            }
                        }
                        // After the first ad, every later ad targets index 10, so each one is
                        // placed ahead of the ads placed before it there.
                        insertPosition = 10;
                    } else {
                        searchResults.add(newSearchResults.get(i));
                    }
                } else {
                    searchResults.add(newSearchResults.get(i));
                }
            }

        } else {
            searchResults.addAll(newSearchResults);
        }
    }

    private void searchWdj(final String keyword) {
        // The layout path depends on searchResults.size() at the moment this response arrives. If
        // searchApi has not answered yet, the list is empty and the WDJ results go to a footer
        // row.
        WDJmanager.getInstance().search(keyword, new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // An empty array changes nothing on screen.
                    if (jsonArray.length() > 0) {
                        wdjResults = parseWdjResults(jsonArray);
                        AppListUtils.markInstalledApps(wdjResults, SearchActivity2.this);
                        if (searchResults.size() > 3) {
                            mixedSections.add(new AppGroup("来自豌豆荚", "wdj", wdjResults));
                            // mixedAdapter is null between clearResults and the next searchApi
                            // answer, so the section is only added to the list in that case.
                            if (null != mixedAdapter) {
                                mixedAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (ValidationUtils.isNonEmptyList(wdjResults)) {
                                //展示wdj推荐结果列表
                                resultListView.addFooterView(wdjRecommendView);
                                wdjTitleTv.setText("来自豌豆荚");
                                wdjAdapter.setItems(wdjResults);
                                wdjAdapter.notifyDataSetChanged();
                                wdjAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                                    @Override
                                    public void onViewClick(View view, int position) {
                                        AppInfo appInfo = wdjResults.get(position);
                                        // Every item from parseWdjResults has apkid "wandou". A
                                        // click therefore replaces the download array built at
                                        // parse time with WDJmanager's getDownUrl variant.
                                        if ("wandou".equals(appInfo.getApkid())) {
                                            String urls = "[\"" + WDJmanager.getInstance().getDownUrl(appInfo.getDownUrl(), "1") + "\"]";
                                            appInfo.setDownUrl_arr(urls);
                                        }
                                        // The last argument differs by source: "2" for this row
                                        // and "3" for the Baidu row.
                                        StatisticsReporter.report(appInfo.getAppID(), appInfo.getTitle(), "1", "2");
                                        AppNavigator.handleAppClick(appInfo, SearchActivity2.this);
                                    }

                                    @Override
                                    public void onStringClick(String id, int position) {
                                        StatisticsReporter.report(id, wdjResults.get(position).getTitle(), "2", "2");
                                    }
                                });
                            }

                            //wdj更多，点击跳转到wdj列表页
                            wdjTitleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "wdj");
                                    bundle.putString("keyword", keyword);
                                    AppNavigator.startActivityWithBundle(SearchActivity2.this, SearchHandlerActivity.class, bundle);

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not a JSON array dismisses the loading state when
                    // searchApi has already filled results, and shows the empty state otherwise.
                    if (searchResults.size() > 0) {
                        loadErrorLayout.dismiss();
                    } else {
                        loadErrorLayout.showErrorState(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                }


            }

            @Override
            public void onFailure(String error) {
                // A WDJ failure that arrives before searchApi shows the empty state until a
                // successful searchApi response dismisses it.
                if (searchResults.size() > 0) {
                    loadErrorLayout.dismiss();
                } else {
                    loadErrorLayout.showErrorState(LoadDataErrorLayout.TYPE_EMPTY);
                }

            }
        });
    }

    /**
     * Builds the bottom bar's helper once and reuses it for later searches. Each call sets the
     * current keywords list and repopulates the bar.
     */
    private void showKeywords() {
        if (ValidationUtils.isEmptyValue(commentAdapter)) {
            commentAdapter = new SearchTagListHelper(this);
        }
        commentListLayout.setAdapter(commentAdapter);
        commentAdapter.setItems(keywords);
        commentAdapter.populateList();

        // The bar stays hidden when the response had no related keywords.
        if (ValidationUtils.isNonEmptyList(keywords)) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private SearchTagListHelper commentAdapter;

    /**
     * Maps each WDJ record to an AppInfo, tags it as apkid "wandou", and builds its download array
     * from WDJmanager's search URL with "0". A missing key throws JSONException out to searchWdj's
     * catch, so nothing from that response is shown.
     */
    private List<AppInfo> parseWdjResults(JSONArray jsonArray) throws JSONException {
        List<AppInfo> ret = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is read as a string and parsed again into its own JSONObject.
            JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
            AppInfo appInfo = new AppInfo();

            appInfo.setIcon(jsonObject.getString("icon"));
            appInfo.setThumb(jsonObject.getString("icon"));
            appInfo.setDownUrl(jsonObject.getString("url"));
            appInfo.setDownSize(jsonObject.getString("downloadCount"));
            appInfo.setShowFileSize(formatFileSize(jsonObject.getString("FileSize")));
            appInfo.setTitle(jsonObject.getString("title"));
            appInfo.setAppID(jsonObject.getString("id"));
            appInfo.setIntro(jsonObject.getString("description"));
            appInfo.setBriefContent(jsonObject.getString("description"));
            appInfo.setImg(jsonObject.getString("img"));
            appInfo.setAd(jsonObject.getString("wdj_ad"));
            appInfo.setPackName(jsonObject.getString("packageName"));
            appInfo.setMd5Wan(jsonObject.getString("md5"));
            appInfo.setMd5(jsonObject.getString("md5"));
            appInfo.setModelid("12");
            appInfo.setApkid("wandou");
            appInfo.setPojie("0");
            String downUrls = "[\"" + WDJmanager.getInstance().getSearchDownUrl(jsonObject.getString("url"), "0") + "\"]";
            appInfo.setDownUrl_arr(downUrls);
            appInfo.setWdjDownPage("0");
            appInfo.setUs_page("search");
            // Takes the text after the last "bid=" up to the next "&". For example,
            // "a=1&bid=77&c=2" gives "77". If no "&" follows, the substring call throws and
            // detailParam is left unset.
            try {
                String detailParam = jsonObject.getString("detailParam");
                String us_bid = detailParam.substring(detailParam.lastIndexOf("bid=") + 4);
                us_bid = us_bid.substring(0, us_bid.indexOf("&"));
                appInfo.setDetailParam(us_bid);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ret.add(appInfo);
        }

        // Sorts by the ad string in ascending order. The reverse below then puts "true" items
        // before "false" ones. Within each ad value, the response order ends up reversed.
        Collections.sort(ret, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compare((AppInfo) lhs, (AppInfo) rhs);
            }

            public int compare(AppInfo info1, AppInfo info2) {
                return info1.getAd().compareTo(info2.getAd());
            }
        });

        Collections.reverse(ret);
        return ret;
    }

    /**
     * Sends a query to APISDK request type 5 with a page size of 10 and the stored pageContext. It
     * fills appList and reports page and item impressions, and does not touch the visible lists.
     */
    private void searchAppList(final String keyword) {
        try {
            JSONObject queryJsonObj = new JSONObject();
            queryJsonObj.put("keyword", keyword);
            queryJsonObj.put("pageContext", pageContext);
            queryJsonObj.put("pageSize", 10);
            queryJsonObj.put("searchSrc", -2);
            queryJsonObj.put("searchScene", 0);
            APISDK.getInstance().dataGetter().request(5, queryJsonObj.toString(), new DataCallback() {
                @Override
                public void onResponse(int reqId, int seqNo, int retCode, String jsonResp) {
                    try {
                        Log.e("====》", jsonResp);
                        // Only retCode 0 clears the loading state; other codes leave the screen
                        // unchanged.
                        if (retCode == 0) {
                            loadErrorLayout.dismiss();
                            JSONObject dataObj = new JSONObject(jsonResp);
                            String appListString = dataObj.getString("appList");
                            appList = JSON.parseArray(appListString, AppBean.class);

                            if (ValidationUtils.isNonEmptyList(appList)) {
                                StatReporter.reportPageShow();
                                // The impression reports for the first four items run on a new
                                // thread, off the main thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<AppBean> upFourRecords = AppListUtils.takeFirstFourItems(appList);
                                        for (AppBean appBean : upFourRecords) {
                                            StatReporter.reportListAppShow(appBean);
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

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shares searchWdj's rule: searchResults.size() at arrival picks between a section in
     * mixedSections and a footer row. Errors are printed and nothing is shown.
     */
    private void searchBaidu(final String keyword, int page) {
        BaiduAppApi.getInstance().searchApps(keyword, new BaiduCallback() {
            @Override
            public void onSuccess(String resultStr) {
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    // The result field is a JSON string that must be parsed again below.
                    String resultString = jsonObject.getString("result");
                    int code = jsonObject.getInt("statuscode");
                    if (code == 0) {
                        JSONObject obj = new JSONObject(resultString);
                        // The value is discarded, but a missing disp_num throws and skips the
                        // whole response.
                        obj.getString("disp_num");
                        String appString = obj.getString("apps");
                        baiduResults = parseBaiduResults(appString);
                        // Before searchApi answers, searchResults is empty, so the Baidu results
                        // take the footer path.
                        if (searchResults.size() > 3) {
                            mixedSections.add(new AppGroup("来自百度", "baidu", baiduResults));
                            if (null != mixedAdapter) {
                                mixedAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (ValidationUtils.isNonEmptyList(baiduResults)) {
                                //百度右边更多标题
                                resultListView.addFooterView(baiduRecommendView);

                                baiduTitleTv.setText("来自百度");
                                baiduAdapter.setItems(baiduResults);
                                baiduAdapter.notifyDataSetChanged();
                                baiduAdapter.setItemClickListener(new RRecommendItemThreeAdapter.ViewClickListener() {
                                    @Override
                                    public void onViewClick(View view, int position) {
                                        AppInfo appInfo = baiduResults.get(position);
                                        if ("wandou".equals(appInfo.getApkid())) {
                                            String urls = "[\"" + WDJmanager.getInstance().getDownUrl(appInfo.getDownUrl(), "1") + "\"]";
                                            appInfo.setDownUrl_arr(urls);
                                        }
                                        StatisticsReporter.report(appInfo.getAppID(), appInfo.getTitle(), "1", "3");
                                        AppNavigator.handleAppClick(appInfo, SearchActivity2.this);
                                    }

                                    @Override
                                    public void onStringClick(String id, int position) {
                                        StatisticsReporter.report(id, baiduResults.get(position).getTitle(), "2", "3");
                                    }
                                });

                                //百度更多，点击跳转到百度列表页
                                baiduTitleLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("type", "baidu");
                                        bundle.putString("keyword", keyword);
                                        AppNavigator.startActivityWithBundle(SearchActivity2.this, SearchHandlerActivity.class, bundle);
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {

            }
        }, 15, page);
    }


    /**
     * Maps each Baidu record to an AppInfo marked with isBaiduApp "y". Every key except
     * dl_callback is required; a missing one ends the loop, and the items parsed so far are
     * returned.
     */
    private List<AppInfo> parseBaiduResults(String json) {
        List<AppInfo> ret = new ArrayList<AppInfo>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject curJsonObject = (JSONObject) (jsonArray.get(i));
                AppInfo appInfo = new AppInfo();
                appInfo.setTitle(curJsonObject.getString("sname"));
                appInfo.setAppID(curJsonObject.getString("docid"));
                appInfo.setShowFileSize(formatFileSize(curJsonObject.getString("size")));
                appInfo.setDownUrl(curJsonObject.getString("download_url"));
                appInfo.setIcon(curJsonObject.getString("icon_source"));
                appInfo.setPackName(curJsonObject.getString("package"));
                appInfo.setBriefContent(curJsonObject.getString("brief"));
                appInfo.setVersionName(curJsonObject.getString("versionname"));
                appInfo.setVersion(curJsonObject.getString("versioncode"));
                appInfo.setIntro(curJsonObject.getString("changelog"));
                appInfo.setDownSize(curJsonObject.getString("all_download_pid"));
                appInfo.setImg(curJsonObject.getString("screenshot"));
                appInfo.setModelid("12");
                appInfo.setIsBaiduApp("y");
                appInfo.setMd5(curJsonObject.getString("md5"));
                appInfo.setApkid(curJsonObject.getString("packageid"));
                appInfo.setUs_page("search");
                // dl_callback is optional, and a JSON null leaves the field unset.
                if (!curJsonObject.isNull("dl_callback")) {
                    appInfo.setDl_callback(curJsonObject.getString("dl_callback"));
                }
                // Wraps the download URL into a one-element JSON array string for the download
                // array field.
                String downUrls = "[\"" + curJsonObject.getString("download_url") + "\"]";
                appInfo.setDownUrl_arr(downUrls);
                ret.add(appInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;

    }


}
