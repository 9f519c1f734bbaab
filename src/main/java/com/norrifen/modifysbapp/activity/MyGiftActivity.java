/*
 * Lists the gift packs a user holds, page by page, from the userGiftsPath endpoint. onCreate reads
 * userId from the intent extras and the "crc" token from preferences, then requests page 1. The
 * list's auto load-more calls onLoadMore, which advances page and appends; onRefresh and onReload
 * restart at page 1. parseGifts turns each response into GiftInfo objects: page 1 builds a fresh
 * GiftCodeAdapter and later pages are added to it. Tapping an entry whose is_gift value is "1"
 * opens GameGiftDetailsActivity for that gift.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.GiftCodeAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.GiftInfo;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.refresh.RefreshListview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGiftActivity extends BannerBaseActivity implements View.OnClickListener, LoadDataErrorLayout.ReloadListener, RefreshListview.RefreshListener {

    private RefreshListview listView;
    private LoadDataErrorLayout errorLayout;
    /**
     * Page last requested. onLoadMore increments it before sending the request, and onRefresh and
     * onReload set it back to 1.
     */
    private int page = 1;
    /**
     * Time in milliseconds of the last accepted load-more, used to drop triggers that arrive
     * within one second of it.
     */
    private long lastLoadTime = 0;
    /**
     * Holds only the page most recently parsed, not everything on screen; the adapter keeps the
     * accumulated items.
     */
    private List<GiftInfo> giftList;
    private GiftCodeAdapter adapter;
    private String userId, crcToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_mygift);
        initView();
        setTitleText("我的礼包");
        resetHead();
        setHeadStyle(View.GONE);
        // Without extras userId stays null and is sent that way in the request map.
        if (getIntent().getExtras() != null) {
            userId = getIntent().getExtras().getString("userId");
        }
        crcToken = PrefsUtils.getString("crc");
        loadGifts(1);
    }

    public void initView() {
        listView = (RefreshListview) findViewById(R.id.mygift_comment_listview);
        // Only appending is wired up: pull-down refresh is off, and the next page loads by itself
        // as the list reaches its end.
        listView.setPullRefreshEnable(false); //禁止下拉刷新
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);  //是否允许自动加载，false代表手动加载
        listView.setListViewListener(this);
        errorLayout = (LoadDataErrorLayout) findViewById(R.id.mygift_comment_errordata);
        errorLayout.setReLoadBtnListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadGifts(1);
    }

    @Override
    public void onReload() {
        page = 1;
        loadGifts(1);
    }

    @Override
    public void onLoadMore() {  //加载下一页，一秒内只触发一次
        // Example: last accepted load at 5000 ms and a new trigger at 5600 ms gives 600, which is
        // not over 1000, so the trigger is ignored and page is unchanged; a trigger at 6200 ms
        // requests the next page. The page number advances before the request, whatever its
        // outcome.
        if (System.currentTimeMillis() - lastLoadTime > 1000) {
            page = page + 1;
            loadGifts(page);
            lastLoadTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载礼包
     *
     * @param mpage 页码
     */
    private void loadGifts(final int mpage) {
        Map<String, Object> map = new HashMap<>();
        map.put("userid", userId);
        map.put("page", mpage);
        map.put("crc", crcToken);
        HttpUtil.post(AppConstants.userGiftsPath, map, new LoadErrorCallback<String>(MyGiftActivity.this, errorLayout) {
            @Override
            public void onSuccess(String result) {
                try {
                    // Any successful HTTP reply clears the error view first; it is shown again
                    // below if the server reports an error.
                    errorLayout.hide();
                    JSONObject json = new JSONObject(result);
                    String isError = json.getString("error");
                    if ("0".equals(isError)) { //有内容
                        String data = json.getString("data");
                        giftList = parseGifts(data);
                        // Page 1 replaces the adapter and drops earlier items; later pages add to
                        // the adapter created by an earlier page-1 reply.
                        if (mpage == 1) {
                            adapter = new GiftCodeAdapter(MyGiftActivity.this, giftList);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.addGifts(giftList);
                        }
                        // The page size is taken as 10. A page of 7 marks the end of the list,
                        // while exactly 10 keeps the loading footer so that another page is
                        // requested.
                        if (giftList.size() < 10) { //本页数量小于每页数量
                            listView.getFrooterLayout().setNoMoreData();
                        } else {
                            listView.getFrooterLayout().setLoadingFooter();
                        }
                    } else {
                        // When the server reports an error but an earlier page left gifts in
                        // giftList, the footer stops offering more before the error view is shown.
                        if (ValidationUtils.isNonEmptyList(giftList)) {
                            listView.getFrooterLayout().setNoMoreData();
                        }
                        errorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When no gifts were parsed, the list height is fitted to its content.
                if (!ValidationUtils.isNonEmptyList(giftList)) {
                    ListViewUtil.fitListHeight(MyGiftActivity.this, listView);
                }
            }
        });
    }

    //解析我的礼包列表
    private List<GiftInfo> parseGifts(String strGifts) {
        // Reassigns the shared field as well as returning it, so the caller's assignment and this
        // one refer to the same list.
        giftList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(strGifts);
            for (int i = 0; i < array.length(); i++) {
                // A missing key in any element throws and ends the loop; gifts parsed before that
                // element are still returned.
                JSONObject jsonObj = (JSONObject) array.get(i);
                GiftInfo gift = new GiftInfo();
                gift.setHaoid(jsonObj.getString("id"));
                gift.setGame_icon(jsonObj.getString("pic"));
                gift.setHaoname(jsonObj.getString("name"));
                gift.setContent(jsonObj.getString("content"));
                // The server's content_name is stored as the exchange code and is_end as the end
                // time.
                gift.setExchangeCode(jsonObj.getString("content_name"));
                gift.setEndtime(jsonObj.getString("is_end"));
                gift.setIsGift(jsonObj.getString("is_gift"));
                giftList.add(gift);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return giftList;
    }

    //进入某个礼包详情页面
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GiftInfo gift = (GiftInfo) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            // Only entries flagged "1" open the detail screen, passing their id under the "gifId"
            // extra key; taps on other entries do nothing.
            if ("1".equals(gift.getIsGift())) {
                intent.setClass(MyGiftActivity.this, GameGiftDetailsActivity.class);
                intent.putExtra("gifId", gift.getHaoid());
                startActivity(intent);
            }
        }
    };
}
