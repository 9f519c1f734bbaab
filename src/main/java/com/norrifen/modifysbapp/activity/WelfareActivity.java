/*
 * Shows the shop screen: a two-column grid of goods loaded page by page from the server, under a
 * header with the coin balance, a comment grid and an honor grid. Page 1 builds a new
 * WelfareProAdapter with the header and fills both header grids; later pages are appended to it.
 * Scrolling and onLoadMore request further pages, and onReload starts again at page 1. A "coin"
 * broadcast subtracts spent coins from the balance on screen.
 */
package com.norrifen.modifysbapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.WelFareCommentAdapter;
import com.norrifen.modifysbapp.adapter.WelFareHonorAdapter;
import com.norrifen.modifysbapp.adapter.WelfareProAdapter;
import com.norrifen.modifysbapp.adapter.WelfareAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.model.WelfareItem;
import android.support.v7.widget.DefaultItemAnimator;
import com.norrifen.modifysbapp.util.MyScrollerListener;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ReceiverUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 福利界面
 */

public class WelfareActivity extends BannerBaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {
    RecyclerView mainRecyclerView;
    WelfareAdapter listAdapter;
    /**
     * Created anew on each page-1 response; later pages append to it, so a later page needs it to
     * exist.
     */
    private WelfareProAdapter proAdapter;
    private LoadDataErrorLayout errorLayout;
    /**
     * Replaced by each response, so it holds only the latest page's items.
     */
    List<WelfareItem> welfareItems;

    CoinReceiver coinReceiver;
    private View headView2;
    private TextView moneyText;
    private TextView getMoneyText;
    private RecyclerView commentRecyclerView;
    private RecyclerView honorRecyclerView;
    private WelFareHonorAdapter honorAdapter;
    private WelFareCommentAdapter commentAdapter;
    private RelativeLayout commentLayout;
    private RelativeLayout honorLayout;
    /**
     * Balance string from the last response; CoinReceiver does its arithmetic on it.
     */
    private String moneyAmount;

    /**
     * Counter for onLoadMore only; the scroll listener passes its own page number.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_welfare);
        initViews();
        coinReceiver = new CoinReceiver();
        // Paired with the unregister in onDestroy.
        ReceiverUtils.registerActions(this, coinReceiver, "coin");
        setTitleText("骑士商店");
        resetHead();
        setHeadStyle(View.GONE);
        loadPage(1);
    }

    /**
     * Inside the callback, page means this parameter, not the field.
     */
    private void loadPage(final int page) {
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("crc", PrefsUtils.getString("crc"));
        mapParams.put("page", page);
        mapParams.put("userid", PrefsUtils.getString("uid"));
        // A value that changes with every call.
        mapParams.put("xx", System.currentTimeMillis());
        HttpUtil.request(AppConstants.fuliPath, mapParams, new LoadErrorCallback<String>(this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                // Hidden first; a later error state in this callback shows it again.
                errorLayout.hide();
                try {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    int error = jsonObject.getIntValue("error");
                    if (error == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("fuli");
                        welfareItems = JSON.parseArray(jsonArray.toString(), WelfareItem.class);
                        String xunzhang = data.getString("xunzhang");
                        String pinglunkuang = data.getString("pinglunkuang");
                        JSONObject userJson = JSON.parseObject(data.getString("user"));
                        moneyAmount = userJson.getString("amount");
                        // Any exception in parsing or in updating views is caught below, leaving
                        // whatever was already shown.
                        moneyText.setText("当前金币：" + moneyAmount);
                        if (page == 1) {
                            proAdapter = new WelfareProAdapter(WelfareActivity.this, welfareItems);
                            mainRecyclerView.setAdapter(proAdapter);
                            // The same header view is reused on each page-1 load.
                            proAdapter.setHeaderView(headView2);
                            List<WelfareItem> comments = JSON.parseArray(pinglunkuang, WelfareItem.class);
                            if (ValidationUtils.isNonEmptyList(comments)) {
                                showComments(comments);
                            } else {
                                commentLayout.setVisibility(View.GONE);
                            }
                            List<WelfareItem> honors = JSON.parseArray(xunzhang, WelfareItem.class);
                            if (ValidationUtils.isNonEmptyList(honors)) {
                                showHonors(honors);
                            } else {
                                honorLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // Appends to the adapter built by page 1.
                            proAdapter.addItems(welfareItems);
                        }
                    } else {
                        errorLayout.setState(3);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                // welfareItems holds only the latest page's items; an empty later page is the end
                // of the list, not an empty shop.
                if (page == 1 && !ValidationUtils.isNonEmptyList(welfareItems)) {
                    errorLayout.setState(3);
                }

                // Re-attached after every response so the listener reads the current adapter's
                // items.
                if (proAdapter != null) {
                    proAdapter.setOnItemClickListener(new WelfareProAdapter.OnWelfareItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            WelfareItem model = proAdapter.getItems().get(position);
                            Bundle bundle = new Bundle();
                            bundle.putString("gifId", model.getGoods_id());
                            AppNavigator.startActivityWithBundle(WelfareActivity.this, WelfareContentActivity.class, bundle);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        ReceiverUtils.unregister(this, coinReceiver);
    }

    List<WelfareItem> emptyItems = new ArrayList<>();

    private void initViews() {
        mainRecyclerView = (RecyclerView) findViewById(R.id.welfare_recyclerview);
        errorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error);
        errorLayout.setReLoadBtnListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mainRecyclerView.setLayoutManager(layoutManager);
        // MyScrollerListener supplies its own page number. It is separate from the page field used
        // by onLoadMore.
        mainRecyclerView.setOnScrollListener(new MyScrollerListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadPage(page);
            }
        });

        // Inflated once; the comment and honor grids and the balance text live inside it.
        headView2 = ViewUtil.inflateLayout(this, R.layout.wel_fare_head_layout);
        moneyText = (TextView) ViewUtil.findChildView(headView2, R.id.wel_fare_head_money_tv);
        getMoneyText = (TextView) ViewUtil.findChildView(headView2, R.id.wel_fare_get_money_tv);

        commentLayout = (RelativeLayout) ViewUtil.findChildView(headView2, R.id.comment_layout);
        honorLayout = (RelativeLayout) ViewUtil.findChildView(headView2, R.id.honor_layout);

        getMoneyText.setOnClickListener(this);
        commentRecyclerView = (RecyclerView) ViewUtil.findChildView(headView2, R.id.wel_fare_comment_recyclerview);
        GridLayoutManager commentLayoutManager = new GridLayoutManager(this, 2);
        commentRecyclerView.setLayoutManager(commentLayoutManager);
        commentRecyclerView.setItemAnimator(new DefaultItemAnimator());

        honorRecyclerView = (RecyclerView) ViewUtil.findChildView(headView2, R.id.wel_fare_honor_recyclerview);
        // Honors use four columns, comments two.
        GridLayoutManager honorLayoutManager = new GridLayoutManager(this, 4);
        honorRecyclerView.setLayoutManager(honorLayoutManager);
        honorRecyclerView.setItemAnimator(new DefaultItemAnimator());

        commentAdapter = new WelFareCommentAdapter(this);
        commentRecyclerView.setAdapter(commentAdapter);

        honorAdapter = new WelFareHonorAdapter(this);
        honorRecyclerView.setAdapter(honorAdapter);
    }


    private void showComments(List<WelfareItem> items) {
        commentAdapter.setItems(items);
        commentAdapter.notifyDataSetChanged();
    }

    private void showHonors(List<WelfareItem> items) {
        honorAdapter.setItems(items);
        honorAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so the first call asks for page 2.
        page++;
        loadPage(page);
    }

    /**
     * Requests page 1, which rebuilds the adapter and header lists.
     */
    @Override
    public void onReload() {
        loadPage(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wel_fare_get_money_tv:
                AppNavigator.startActivity(this, GetMoneyActivity.class);
                break;
        }
    }

    class CoinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("coin".equals(action)) {
                    // Before the first successful load moneyAmount is null, so parsing throws, is
                    // caught, and the label stays unchanged.
                    double amountDouble = Double.valueOf(moneyAmount);
                    double coinnumDouble = Double.valueOf(intent.getStringExtra("coinnum"));
                    // Double arithmetic: "120" minus "30" shows "90.0".
                    moneyAmount = (amountDouble - coinnumDouble) + "";
                    moneyText.setText("当前金币：" + moneyAmount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
