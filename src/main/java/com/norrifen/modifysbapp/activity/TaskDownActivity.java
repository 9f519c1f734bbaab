/*
 * Shows a list of apps fetched batch by batch through WDJmanager's getAds. Each JSON entry becomes
 * an AppInfo, and apps already installed are marked. loadAds passes the current pageNumber and 15.
 * The first good response creates GameListAdapter4, and later ones pass through removeDuplicates
 * and are appended. onLoadMore calls loadAds behind a 1100 ms throttle, onRefresh only stops the
 * refresh indicator, and onReload does nothing. pageNumber starts at 0, and a failure shows the
 * empty error layout only while it is still 0, so a list already on screen stays visible.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GameListAdapter4;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;
import com.wdj.ad.HttpCallBackInterface;
import com.wdj.ad.WDJmanager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class TaskDownActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    GameListAdapter4 adapter;
    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    private int pageNumber = 0;
    private long lastRefreshTime = 0;
    /**
     * The latest parsed batch, replaced on each success rather than added to.
     */
    private List<AppInfo> ads = new ArrayList<>();
    /**
     * Reassigned to a fresh LinkedList on every parse; parseAds returns it.
     */
    private List<AppInfo> parsedAds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.app_common_layout);
        setTitleText("应用精选");
        initViews();
        loadAds();
    }

    public void loadAds() {
        WDJmanager.getInstance().getAds(new HttpCallBackInterface() {
            @Override
            public void onSuccess(String result) {
                try {
                    errorLayout.hideError();
                    JSONArray jsonArray = new JSONArray(result);
                    ads = parseAds(jsonArray);
                    // x.app() is the xUtils application context, used to check which packages are
                    // installed.
                    AppListUtils.markInstalledApps(ads, x.app());
                    // The first batch creates and attaches the adapter and sets pageNumber to 1.
                    // Later batches are first passed through removeDuplicates, then appended.
                    if (pageNumber == 0) {
                        adapter = new GameListAdapter4(TaskDownActivity.this, ads, listView, TaskDownActivity.this);

                        listView.setAdapter(adapter);
                        pageNumber = 1;
                    } else {

                        listView.stopLoadMore();
                        AppListUtils.removeDuplicates(ads);
                        adapter.appendItems(ads);
                        pageNumber = pageNumber + 1;

                    }

                } catch (Exception e) {
                    // Any exception here, including a JSONException from a missing key in any
                    // entry, drops the whole batch and leaves pageNumber as it was.
                    e.printStackTrace();
                    listView.stopLoadMore();
                    if (pageNumber == 0) {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                }

            }

            private List<AppInfo> parseAds(JSONArray jsonArray) throws JSONException {
                parsedAds = new LinkedList<>();
                // The loop starts at index 1, so element 0 of the response array never becomes an
                // item. Each later element is read as a string and parsed into its own JSONObject.
                for (int i = 1; i < jsonArray.length(); i++) {
                    JSONObject adObject = new JSONObject(jsonArray.getString(i));
                    AppInfo item = new AppInfo();
                    item.setIcon(adObject.getString("icon"));
                    item.setPojie("0");
                    item.setDownUrl(adObject.getString("url"));
                    item.setDownSize(adObject.getString("downloadCount"));
                    // FileSize is a byte count turned into whole megabytes by formatSize.
                    item.setShowFileSize(formatSize(adObject.getString("FileSize")));
                    item.setTitle(adObject.getString("title"));
                    item.setBriefContent(adObject.getString("description"));
                    item.setAppID(adObject.getString("id"));
                    item.setIntro(adObject.getString("description"));
                    item.setImg(adObject.getString("img"));
                    item.setModelid("12");
                    item.setApkid("wandou");
                    item.setAd(adObject.getString("wdj_ad"));
                    item.setWdjDownPage("0");
                    item.setPackName(adObject.getString("packageName"));
                    // When md5 is empty, md5Wan gets a fixed fallback value and md5 is left unset;
                    // otherwise both get the server's value.
                    if (ValidationUtils.isEmptyValue(adObject.getString("md5"))) {
                        item.setMd5Wan("0096738ac3e24909aaa70f85c9b86542");
                    } else {
                        item.setMd5Wan(adObject.getString("md5"));
                        item.setMd5(adObject.getString("md5"));
                    }
                    item.setApkid("wandou");
                    item.setPojie("0");
                    // Stores a one-element JSON array string holding the URL that WDJmanager
                    // derives from the entry's url and "0".
                    item.setDownUrl_arr("[\"" + WDJmanager.getInstance().getDownUrl(adObject.getString("url"), "0") + "\"]");
                    try {
                        // Keeps the text between the last "bid=" and the next "&", e.g.
                        // "a=1&bid=42&c=3" gives "42".
                        String param = adObject.getString("detailParam");
                        String id = param.substring(param.lastIndexOf("bid=") + 4);
                        id = id.substring(0, id.indexOf("&"));
                        item.setDetailParam(id);
                    } catch (Exception e) {
                        // Reached when no "&" follows (indexOf gives -1 and substring throws); the
                        // raw detailParam is then stored.
                        item.setDetailParam(adObject.getString("detailParam"));

                    }
                    parsedAds.add(item);
                }
                return parsedAds;
            }


            @Override
            public void onFailure(String error) {
                listView.stopLoadMore();
                if (pageNumber == 0) {
                    errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                }
            }
        }, pageNumber, 15);
    }

    /**
     * Integer division truncates: "5767168" gives 5, so "5M". Sizes under 1048576 bytes give "0M".
     * Null, non-numeric or out-of-int-range input throws inside the try, so "10M" is returned.
     */
    private String formatSize(String originSize) {
        String targetSize = "10M";
        try {
            int size = Integer.valueOf(originSize) / (1024 * 1024);
            targetSize = size + "M";
        } catch (Exception e) {
        }
        return targetSize;
    }

    private void initViews() {
        this.listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.app_common_load_listview);
        listView.setListViewListener(this);
        ListViewUtil.setupListView(listView);
        this.errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.app_common_load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        // isEmptyValue is used on the adapter object, so the refresh is skipped until the first
        // batch has built it.
        if (!ValidationUtils.isEmptyValue(this.adapter)) {

            this.adapter.notifyDataSetChanged();
        }
        super.onResume();


    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onReload() {
    }

    @Override
    public void onRefresh() {
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Same throttle idea as elsewhere, with a 1100 ms gap: triggers at 0, 900 and 1200 ms
        // start loads at 0 and 1200 only.
        if (System.currentTimeMillis() - lastRefreshTime > 1100) {
            loadAds();
            lastRefreshTime = System.currentTimeMillis();
        }

    }
}
