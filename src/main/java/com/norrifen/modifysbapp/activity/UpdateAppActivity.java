/*
 * Lists installed apps that the server reports as updatable. requestUpdates sends the installed
 * versions as a JSON string built by AppReporter. On error code 0, showApps parses the data array,
 * moves each server version into newVersion, and writes the locally installed versionName into
 * version. Paging and pull-refresh are turned off, and all results arrive in one response.
 * onReload sends the request again.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.applist.AppReporter;
import com.norrifen.modifysbapp.applist.UpdateAppAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.HttpUtils;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可更新应用
 */
public class UpdateAppActivity extends BannerBaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener {

    private RefreshListview listView;
    private UpdateAppAdapter adapter;
    private LoadDataErrorLayout errorLayout;
    /**
     * Collects server apps across responses; a new adapter is built over it on each non-empty
     * response.
     */
    private List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.update_app_pager_layout);
        setTitleText("可更新应用");
        bindViews();
        requestUpdates();

    }

    private void bindViews() {

        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pull_refresh_list);
        listView.setDividerHeight(1);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
    }

    private void requestUpdates() {
        String param = AppReporter.installedVersionsJson(this);
        Map<String, Object> params = new HashMap<>();
        params.put("param", param);
        HttpUtils.postRequest(AppConstants.updateAppsPath, params, new LoadErrorCallback<String>(UpdateAppActivity.this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                // fastjson's getIntValue gives 0 when "error" is missing, which counts as success.
                // Parse errors in this outer step are caught and ignored, leaving the error layout
                // as it was.
                try {
                    JSONObject jo = JSONObject.parseObject(result);
                    int errorCode = jo.getIntValue("error");
                    if (errorCode == 0) {
                        errorLayout.hideError();
                        showApps(result);
                    } else {
                        errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    private void showApps(String result) {

        // The response is parsed again here because only the raw string is passed in.
        JSONObject jo = JSONObject.parseObject(result);
        try {
            List<AppInfo> serverApps = JSONArray.parseArray(jo.getString("data"), AppInfo.class);
            // Swaps versions: a server entry with version "2.0" gets newVersion "2.0" and version
            // set to the installed name, e.g. "1.5". Any exception in the loop or after it shows
            // the empty layout, and nothing is listed.
            for (int i = 0; i < serverApps.size(); i++) {
                serverApps.get(i).setNewVersion(serverApps.get(i).getVersion());
                String pName = serverApps.get(i).getPackName();
                String version = PackageUtil.getPackageInfo(getPackageManager(), pName).versionName;
                serverApps.get(i).setVersion(version);
            }
            if (serverApps.size() > 0) {

                apps.addAll(serverApps);
                adapter = new UpdateAppAdapter(UpdateAppActivity.this, apps, this);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                // A response with fewer than 10 apps marks the footer as having no more data; with
                // paging off, this only changes the footer.
                if (serverApps.size() < 10) {
                    listView.getFrooterLayout().setNoMoreData();
                }
            } else {

                errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
            }
        } catch (Exception e) {
            errorLayout.showError(LoadDataErrorLayout.TYPE_EMPTY);
        }

    }


    @Override
    protected void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onReload() {
        requestUpdates();
    }
}
