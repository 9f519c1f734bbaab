/*
 * Shows app search results for a keyword from one of three sources, chosen by the "type" intent
 * extra: "vqs" pages come from the app's own server, "baidu" pages come through BaiduAppApi, and
 * "wdj" results come through WDJmanager. Each loader puts the page it received into appList. It
 * then builds a new GameListAdapter4 for a first page, or appends to the existing adapter for
 * later pages. The list's load-more and the error layout's reload call back into onLoadMore and
 * onReload, which reuse the page counters and the hasMore flag that success callbacks set.
 * Failures show the server-error layout, and they stop the list footer when items are already
 * listed.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorlarex.dorlarex.BaiduAppApi;
import com.dorlarex.dorlarex.BaiduCallback;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;

/**
 * 搜索时的逻辑处理
 */
public class SearchHandlerActivity extends BaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private RelativeLayout backLayout;
    private LoadDataErrorLayout errorLayout;
    /**
     * Source selector read from the intent: "vqs", "baidu" or "wdj"; any other value loads nothing
     * at all.
     */
    private String type;
    private String keyword;
    private RefreshListview listView;
    /**
     * Holds only the most recently received page, not the whole list, because each loader replaces
     * it; error paths test it to decide whether a footer needs stopping.
     */
    private List<AppInfo> appList;
    private GameListAdapter4 adapter;
    /**
     * Next vqs page number, 1-based; the first request and every reload ask for page 1.
     */
    private int vqsPage = 1;
    /**
     * Baidu page number, 0-based, passed with a page size of 15.
     */
    private int baiduPage = 0;
    /**
     * Set true by a successful vqs or baidu response and read by onLoadMore; a wdj success sets it
     * false, so wdj results are never extended.
     */
    private boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_handler);
        // These restored values are overwritten just below by the intent extras, which a recreated
        // activity receives again through getIntent.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type");
            keyword = savedInstanceState.getString("keyword");
        }
        // Views must exist before any loader runs, because the callbacks use listView and
        // errorLayout.
        initViews();

        type = getIntent().getStringExtra("type");
        keyword = getIntent().getStringExtra("keyword");
        if ("vqs".equals(type)) {
            loadVqsPage(1);
        } else if ("baidu".equals(type)) {
            loadBaiduPage(baiduPage);
        } else if ("wdj".equals(type)) {
            searchWdj();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
        outState.putString("keyword", keyword);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter stays null until a first page arrives; otherwise the existing rows are redrawn
        // when the screen returns to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews() {
        listView = (RefreshListview) findViewById(R.id.app_common_load_listview);
        ListViewUtil.initListView(listView);
        listView.setListViewListener(this);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.app_common_load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);

        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onReload() {
        // Reload restarts every source from its first page: vqs page 1, baidu page 0, or a fresh
        // wdj search.
        vqsPage = 1;
        baiduPage = 0;
        if ("vqs".equals(type)) {
            loadVqsPage(1);
        } else if ("baidu".equals(type)) {
            loadBaiduPage(0);
        } else if ("wdj".equals(type)) {
            searchWdj();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Fetches only when the last response succeeded; otherwise it just ends the footer's
        // loading state.
        if (hasMore) {
            if ("vqs".equals(type)) {
                vqsPage += 1;
                loadVqsPage(vqsPage);
            } else if ("baidu".equals(type)) {
                baiduPage += 1;
                loadBaiduPage(baiduPage);
            } else if ("wdj".equals(type)) {
                searchWdj();
            }
        } else {
            listView.stopLoadMore();
        }
        // Cleared right after the request is issued, so repeated load-more events do nothing until
        // a success callback that runs after this line sets the flag again.
        hasMore = false;
    }

    /**
     * 加载搜索结果
     */
    private void loadVqsPage(final int page) {
        // Parameters: stored user id, keyword, app version and the 1-based page number.
        Map<String, Object> params = new HashMap<>();
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("keyword", keyword);
        params.put("version", AppConstants.appVersion);
        params.put("page", page);
        HttpUtil.sendRequest(AppConstants.searchItemsPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = JSON.parseObject(result);
                    // Success is error equal to the string "0"; any other value, or a failure
                    // while parsing or displaying, ends in the server-error layout.
                    if ("0".equals(obj.getString("error"))) {
                        hasMore = true;
                        errorLayout.hide();
                        String data = obj.getString("data");
                        // appList now holds just this page, and each item is tagged with the
                        // "search" page label before display.
                        appList = JSONArray.parseArray(data, AppInfo.class);
                        for (AppInfo appInfo : appList) {
                            appInfo.setUs_page("search");
                        }
                        // Page 1 replaces any previous adapter, so a reload starts a fresh list;
                        // later pages append and end the footer's loading state.
                        if (page == 1) {
                            adapter = new GameListAdapter4(SearchHandlerActivity.this, appList, listView, SearchHandlerActivity.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addData(appList);
                            listView.stopLoadMore();
                        }
                    } else {
                        hasMore = false;
                        // On a first-page failure appList is still null or empty, so there is no
                        // footer to stop.
                        if (ValidationUtils.isNonEmptyList(appList)) {
                            listView.stopLoadMore();
                        }
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    hasMore = false;
                    if (ValidationUtils.isNonEmptyList(appList)) {
                        listView.stopLoadMore();
                    }
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasMore = false;
                if (ValidationUtils.isNonEmptyList(appList)) {
                    listView.stopLoadMore();
                }
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 豌豆荚搜索请求
     */
    private void searchWdj() {
        // Searches by keyword only, with no page parameter, so every wdj success replaces the list
        // with a new adapter.
        WDJmanager.getInstance().search(keyword, new HttpCallBackInterface() {
            @Override
            public void onSuccess(String res) {
                try {
                    org.json.JSONArray array = new org.json.JSONArray(res);
                    // An empty array counts as a failure and shows the server-error layout.
                    if (array.length() > 0) {
                        errorLayout.hide();
                        appList = parseWdjApps(array);
                        adapter = new GameListAdapter4(SearchHandlerActivity.this, appList, listView, SearchHandlerActivity.this);
                        listView.setAdapter(adapter);
                        hasMore = false;
                    } else {
                        if (ValidationUtils.isNonEmptyList(appList)) {
                            listView.stopLoadMore();
                        }
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (ValidationUtils.isNonEmptyList(appList)) {
                        listView.stopLoadMore();
                    }
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(String res) {
                // A failed request leaves the list as it is and only shows the error layout.
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        });
    }

    /**
     * 解析Json成 AppInfo 集合
     */
    private List<AppInfo> parseWdjApps(org.json.JSONArray res) throws JSONException {
        // Builds one AppInfo per element, each element being a JSON object string; a missing
        // required key throws JSONException to searchWdj's catch, so one bad item drops the whole
        // result.
        List<AppInfo> apps = new ArrayList<AppInfo>();

        for (int i = 0; i < res.length(); i++) {
            org.json.JSONObject object = new org.json.JSONObject(res.getString(i));
            AppInfo app = new AppInfo();
            app.setIcon(object.getString("icon"));
            app.setThumb(object.getString("icon"));
            app.setDownUrl(object.getString("url"));

            // downloadCount goes into the down-size field, and the byte count goes through
            // formatFileSize into the display size.
            app.setDownSize(object.getString("downloadCount"));
            app.setShowFileSize(formatFileSize(object.getString("FileSize")));
            app.setTitle(object.getString("title"));
            app.setAppID(object.getString("id"));
            app.setIntro(object.getString("description"));
            app.setBriefContent(object.getString("description"));
            app.setImg(object.getString("img"));
            app.setAd(object.getString("wdj_ad"));
            app.setPackName(object.getString("packageName"));
            app.setMd5Wan(object.getString("md5"));

            // Fixed markers for wdj items: model id "12", apk id "wandou" and pojie "0".
            app.setModelid("12");
            app.setApkid("wandou");
            app.setPojie("0");

            // The download-URL array is a one-element JSON array string, built by hand around the
            // URL that WDJmanager returns.
            String wdjDownUrl = "[\"" + WDJmanager.getInstance().getSearchDownUrl(object.getString("url"), "0") + "\"]";
            app.setDownUrl_arr(wdjDownUrl);

            app.setWdjDownPage("0");
            app.setUs_page("search");
            // Takes the text after the last "bid=" up to the next "&": "a=1&bid=42&c=3" gives
            // "42". With no "&" after it, substring throws, and the item is still added without a
            // detail param.
            try {
                String detailParam = object.getString("detailParam");
                String appId = detailParam.substring(detailParam.lastIndexOf("bid=") + "bid=".length());
                appId = appId.substring(0, appId.indexOf("&"));
                app.setDetailParam(appId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            apps.add(app);
        }
        // Sorts by the ad field as strings in ascending order, then reverses it, giving descending
        // order: an item with ad "1" comes before one with "0".
        Collections.sort(apps, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareAd((AppInfo) lhs, (AppInfo) rhs);
            }

            int compareAd(AppInfo lhs, AppInfo rhs) {
                return lhs.getAd().compareTo(rhs.getAd());
            }
        });
        Collections.reverse(apps);
        return apps;
    }

    /**
     * 格式化文件大小
     */
    private String formatFileSize(String fileSize) {
        // The fallback "10M" is returned when the input is not an integer within int range.
        String fileSize_ = "10M";
        try {
            int fileSizeInt = Integer.valueOf(fileSize);
            // Two divisions by 1024 turn bytes into whole mebibytes, truncating: 5500000 gives
            // 5371, then 5, so "5M"; anything below 1048576 bytes shows "0M".
            fileSizeInt = fileSizeInt / 1024;
            fileSizeInt = fileSizeInt / 1024;
            fileSize_ = String.valueOf(fileSizeInt) + "M";
        } catch (Exception e) {

        }
        return fileSize_;
    }

    /**
     * 百度搜索请求
     */
    private void loadBaiduPage(final int page) {
        // Asks for 15 apps on the given 0-based page; both values are passed after the callback.
        BaiduAppApi.getInstance().searchApps(keyword, new BaiduCallback() {
            @Override
            public void onSuccess(String res) {
                try {
                    org.json.JSONObject object = new org.json.JSONObject(res);
                    String result = object.getString("result");
                    // statuscode 0 means success, and the result field is itself a JSON string
                    // holding the apps array.
                    if (object.getInt("statuscode") == 0) {
                        errorLayout.hide();
                        hasMore = true;
                        org.json.JSONObject resultObject = new org.json.JSONObject(result);
                        // The value is discarded, but a missing key throws and the whole response
                        // falls to the catch, which shows the error.
                        resultObject.getString("disp_num");
                        String apps = resultObject.getString("apps");
                        appList = parseBaiduApps(apps);
                        if (page == 0) {// 如果是第一页，就重新设置listView的Adapter
                            adapter = new GameListAdapter4(SearchHandlerActivity.this, appList, listView, SearchHandlerActivity.this);
                            listView.setAdapter(adapter);
                        } else {// 否则就在原有的listView中追加新的数据
                            adapter.addData(appList);
                            listView.stopLoadMore();
                        }

                        // Counts the apps of this page, so a page with fewer than the 15 asked
                        // for marks the footer as having no more.
                        if (appList.size() < 15) {
                            listView.getFrooterLayout().setNoMore();
                        } else {
                            listView.getFrooterLayout().setNormal();
                        }
                    } else {
                        hasMore = false;
                        if (ValidationUtils.isNonEmptyList(appList)) {
                            listView.stopLoadMore();
                        }
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hasMore = false;
                    if (ValidationUtils.isNonEmptyList(appList)) {
                        listView.stopLoadMore();
                    }
                    errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(String res) {
                // A transport failure only shows the error layout; hasMore and the footer are left
                // as they were.
                errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
            }
        }, 15, page);
    }

    /**
     * 解析返回的结果
     */
    private List<AppInfo> parseBaiduApps(String apps_json) {
        // Parses the apps array into AppInfo items; a JSONException stops the loop and returns the
        // items parsed so far, possibly none.
        List<AppInfo> apps = new ArrayList<AppInfo>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(apps_json);
            for (int i = 0; i < array.length(); i++) {
                org.json.JSONObject app_obj = (org.json.JSONObject) array.get(i);
                AppInfo info = new AppInfo();
                info.setTitle(app_obj.getString("sname"));

                info.setAppID(app_obj.getString("docid"));
                info.setShowFileSize(formatFileSize(app_obj.getString("size")));

                info.setDownUrl(app_obj.getString("download_url"));
                info.setIcon(app_obj.getString("icon_source"));
                info.setPackName(app_obj.getString("package"));
                info.setBriefContent(app_obj.getString("brief"));
                info.setVersionName(app_obj.getString("versionname"));
                info.setVersion(app_obj.getString("versioncode"));
                info.setIntro(app_obj.getString("changelog"));
                info.setDownSize(app_obj.getString("all_download_pid"));
                info.setImg(app_obj.getString("screenshot"));

                info.setModelid("12");
                // Unlike wdj items, the apk id comes from the response's packageid, and each item
                // is flagged as a Baidu app with "y".
                info.setApkid(app_obj.getString("packageid"));

                info.setIsBaiduApp("y");
                info.setMd5(app_obj.getString("md5"));
                info.setUs_page("search");
                // dl_callback is optional: when it is absent or JSON null, the field is left
                // unset.
                if (!app_obj.isNull("dl_callback")) {
                    info.setDl_callback(app_obj.getString("dl_callback"));
                }
                // The download-URL array is a one-element JSON array string wrapping download_url.
                info.setDownUrl_arr("[\"" + app_obj.getString("download_url") + "\"]");
                apps.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }
}
