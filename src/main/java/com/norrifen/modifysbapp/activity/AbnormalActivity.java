/*
 * Shows a paged list of apps fetched from the server, with a header image and brief text taken
 * from the first page. loadData posts the current page with the stored crc value. On a non-empty
 * result, handleItems captures and advances page. A pool thread then either sends message 4 to
 * build a new adapter (first page) or message 0 to the main-thread handler to append to it.
 * onRefresh resets page to 1 before loading, while onLoadMore only ends the loading state and
 * requests nothing.
 */
package com.norrifen.modifysbapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.TopAppListAdapter;
import com.norrifen.modifysbapp.app.VqsApp;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.util.AppListUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class AbnormalActivity extends BannerBaseActivity implements LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    private View headerView;
    private ImageView titleImage;
    private TextView titleText;

    private String imageUrl;
    private String briefText;
    /**
     * Later pages are added here on the pool thread only while the list is already non-empty;
     * while it is empty they go to the handler as message 0 instead.
     */
    private LinkedList<AppInfo> items = new LinkedList<>();
    TopAppListAdapter adapter;
    boolean noMoreData;
    /**
     * 1-based page number sent with each request. It advances only when a non-empty page arrives,
     * so after a failed or empty response onReload asks for the same page again.
     */
    int page = 1;
    TextView footerHintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.homef_selectf_layout);
        setTitleText("变态版");
        initViews();
    }


    private void initViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.bt_title_layout, null);
        titleImage = (ImageView) headerView.findViewById(R.id.bt_title_Iv);
        titleText = (TextView) headerView.findViewById(R.id.bt_title_Tv);
        listView = (RefreshListview) ViewUtil.findActivityView(this, R.id.pull_refresh_list_selet);
        listView.setListViewListener(this);
        // The header is added here, before message 4 first sets an adapter; false keeps the header
        // from being selectable.
        listView.addHeaderView(headerView, null, false);
        listView.getFrooterLayout().setBackgroundResource(R.color.bt_bg_color);
        footerHintText = (TextView) ViewUtil.findChildView(listView.getFrooterLayout(), R.id.footer_hint_text);
        footerHintText.setTextColor(Color.WHITE);
        ListViewUtil.applyListStyle(listView);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        errorLayout.setReLoadBtnListener(this);
        // The first request is sent as soon as the views are bound, using page 1.
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
            params.put("crc", PrefsUtils.getString("crc"));
        params.put("page", page);
        HttpUtil.post(AppConstants.biantaiPath, params, new LoadErrorCallback<String>(this, errorLayout) {

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // The error layout is hidden before the body is parsed, so a response carrying a
                // nonzero error code still shows the content area.
                errorLayout.showContent();
                JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(result);
                // getIntValue yields 0 when the key is absent, so a body without "error" is
                // handled as a success.
                int errorCode = jsonObject.getIntValue("error");
                imageUrl = jsonObject.getString("hengtu");
                briefText = jsonObject.getString("brief");
                if (errorCode == 0) {
                    List<AppInfo> appInfos = com.alibaba.fastjson.JSONArray.parseArray(jsonObject.getString("data"), AppInfo.class);
                    // The header text and image are set only for page 1; after onRefresh resets
                    // page, they are loaded again.
                    if (page == 1) {
                        titleText.setText(briefText);
                        Glide.with(x.app())
                                .load(imageUrl)
                                .asBitmap()
                                .placeholder(R.drawable.gray_bg)
                                .error(R.drawable.gray_bg)
                                .into(titleImage);
                    }
                    // Only a non-empty list advances page; an empty one leaves page unchanged and
                    // marks noMoreData.
                    if (ValidationUtils.isNonEmptyList(appInfos)) {
                        handleItems(appInfos);
                    } else {
                        noMoreData = true;
                    }
                } else {
                    noMoreData = true;

                }

            }

            private void handleItems(final List<AppInfo> newItems) {
                // page is read and incremented on the main thread before posting, so the pool
                // thread works only with the captured value.
                final int currentPage = page++;
                VqsApp.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // message 4 builds a new adapter, message 0 appends to the existing one
                        if (currentPage == 1)
                            HandlerUtils.sendMessage(handler, 4, newItems);
                        else {
                            // When items is empty, the page goes to the handler to be appended to
                            // the adapter. Otherwise it is added to items directly on the pool
                            // thread.
                            if (items.size() == 0) {
                                HandlerUtils.sendMessage(handler, 0, newItems);
                            } else
                                items.addAll(newItems);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });


    }


    /**
     * Created without a looper argument, the handler binds to the thread that builds the activity.
     * All adapter and list changes in handleMessage therefore run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:
                        // Duplicates are removed from the incoming list in place before it reaches
                        // the adapter.
                        AppListUtils.removeDuplicates((List<AppInfo>) msg.obj);
                        adapter.addData((List<AppInfo>) msg.obj);
                        // A short page marks the end. For example, 7 items show the no-more-data
                        // footer, while exactly 10 items only end the loading state.
                        if (((List<AppInfo>) msg.obj).size() < 10) {
                            listView.getFrooterLayout().showNoMoreData();
                        } else
                            listView.finishLoading();
                        break;
                    case 4:
                        List<AppInfo> homeItems = (List<AppInfo>) msg.obj;
                        // A new adapter is built on the delivered list itself, replacing whatever
                        // the list showed before; this is the path every page-1 response takes.
                        adapter = new TopAppListAdapter(AbnormalActivity.this, homeItems, listView, AbnormalActivity.this);
                        listView.setAdapter(adapter);
                        ViewUtil.setVisibility(View.VISIBLE, listView);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onLoadMore() {
        // Ends the load-more state at once without requesting the next page.
        listView.finishLoadMore();

    }


    @Override
    public void onReload() {
        // Retries with the current page value.
        loadData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 sends the response down the message 4 path, which rebuilds the adapter
        // and reloads the header.
        page = 1;
        loadData();
    }

    @Override
    protected void onResume() {
        // The adapter stays null until the first page has arrived.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }
}
