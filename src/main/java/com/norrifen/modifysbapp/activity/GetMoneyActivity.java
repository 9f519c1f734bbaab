/*
 * Builds the pocket-money screen: a banner of top entries, five task entries with labels, and a
 * scrolling strip of recent redemptions. setupViews finds the views, registers this activity for
 * clicks, and starts loadHomeData. On success, loadHomeData fills winners, goods and the five
 * label strings, then calls applyData, which feeds the banner and labels and builds one marquee
 * row per goods item. Each task entry opens its own screen, and the share entry opens a web page
 * whose URL carries the user's uid and crc.
 */
package com.norrifen.modifysbapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AppInfo;
import com.norrifen.modifysbapp.model.ShopGoodsItem;
import com.norrifen.modifysbapp.util.AppNavigator;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.view.CircleTransform;
import com.norrifen.modifysbapp.view.HomeAdGallery;
import com.norrifen.modifysbapp.view.UpMarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * @description 赚零花钱
 */
public class GetMoneyActivity extends BannerBaseActivity implements View.OnClickListener {
    private TextView yqhyText, xzyyText, fxqsText, mrtyText, specialText, exchangeBtn;
    private RelativeLayout yqhyLayout, xzyyLayout, fxqsLayout, mrtyLayout, specialLayout;
    private HomeAdGallery adGallery;
    private List<AppInfo> winners;
    private List<ShopGoodsItem> goods;
    /**
     * Filled in order from the five-element "nums" array. text1 and text2 label the invite and
     * download entries, and nums1 to nums3 label the share, daily and special entries.
     */
    private String text1, text2, nums1, nums2, nums3;

    /** 公告 */
    UpMarqueeView marqueeView;
    private ImageView imageView1, imageView2;
    private int swicherIndex = 0;
    /**
     * Marquee rows built by buildMarqueeViews; each call appends to this list rather than
     * replacing it.
     */
    private List<View> swicherViews = new ArrayList<>();
    private View view1, view2;
    private List<String> texts;
    private TextView text5, text6, text7, text8, text9, text10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_get_money);
        setupViews();
        setTitleText("赚零花钱");
        setHeadStyle(View.GONE);
    }

    private void setupViews() {
        adGallery = (HomeAdGallery) findViewById(R.id.get_money_adview);
        marqueeView = (UpMarqueeView) findViewById(R.id.get_money_upmarqueeView);
        exchangeBtn = (TextView) findViewById(R.id.get_money_exchange_welfare_btn);
        exchangeBtn.setOnClickListener(this);
        yqhyLayout = (RelativeLayout) findViewById(R.id.yqhy_layout);
        xzyyLayout = (RelativeLayout) findViewById(R.id.xzyy_layout);
        fxqsLayout = (RelativeLayout) findViewById(R.id.fxqs_layout);
        mrtyLayout = (RelativeLayout) findViewById(R.id.mrty_layout);
        specialLayout = (RelativeLayout) findViewById(R.id.specical_layout);
        yqhyText = (TextView) findViewById(R.id.yqhy_tv);
        xzyyText = (TextView) findViewById(R.id.xzyy_tv);
        fxqsText = (TextView) findViewById(R.id.fxqs_tv);
        mrtyText = (TextView) findViewById(R.id.mrty_tv);
        specialText = (TextView) findViewById(R.id.spec_tv);
        yqhyLayout.setOnClickListener(this);
        xzyyLayout.setOnClickListener(this);
        fxqsLayout.setOnClickListener(this);
        mrtyLayout.setOnClickListener(this);
        specialLayout.setOnClickListener(this);
        // Loading starts only after every view and listener above is set, because the response
        // handler writes into these views.
        loadHomeData();
    }

    /** 为每条兑换记录生成一个滚动条目 */
    private void buildMarqueeViews() {
        // Expects goods to be set by loadHomeData. One row is inflated per item, so an empty list
        // gives an empty marquee.
        for (int i = 0; i < goods.size(); i++) {
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.get_money_swicher_view, null);
            TextView nameText = (TextView) view.findViewById(R.id.get_money_swicher_name_tv);
            TextView timeText = (TextView) view.findViewById(R.id.get_money_swicher_time_tv);
            TextView contentText = (TextView) view.findViewById(R.id.get_money_content_tv);

            ImageView imageView =(ImageView)view.findViewById(R.id.get_money_swicher_view_iv);
            // The avatar is loaded through Glide with CircleTransform applied, cropping it to a
            // circle.
            Glide.with(this).load(goods.get(i).getAvatar()).transform(new CircleTransform(this)).into(imageView);
            nameText.setText(goods.get(i).getNickname());
            timeText.setText(ListViewUtil.formatTime(goods.get(i).getGet_time()));
            contentText.setText(goods.get(i).getGoods_name());
            swicherViews.add(view);
        }
    }

    private void applyData() {
        // The banner rotates through the top entries every 3000 ms.
        adGallery.setAdItemsWithMode(winners, 3000, true);
        yqhyText.setText(text1);
        xzyyText.setText(text2);
        fxqsText.setText(nums1);
        mrtyText.setText(nums2);
        specialText.setText(nums3);
        buildMarqueeViews();
        // The marquee receives the whole accumulated row list once all rows are built.
        marqueeView.setViews(swicherViews);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            // 兑换福利
            case R.id.get_money_exchange_welfare_btn:
                AppNavigator.startActivity(GetMoneyActivity.this, WelfareActivity.class);
                break;
            case R.id.mrty_layout:
                AppNavigator.startActivity(GetMoneyActivity.this, EverydayActivity.class);
                break;
            case R.id.specical_layout:
                AppNavigator.startActivity(GetMoneyActivity.this, SpecialTaskActivity.class);
                break;
            case R.id.yqhy_layout:
                AppNavigator.startActivity(GetMoneyActivity.this, InvitationActivity.class);
                break;
            case R.id.xzyy_layout:
                AppNavigator.startActivity(GetMoneyActivity.this, TaskDownActivity.class);
                break;
            case R.id.fxqs_layout:
                bundle = new Bundle();
                // The uid is appended directly after AppConstants.shareUrl, followed by "&crc="
                // and the crc. For example, uid "42" and crc "ab" end the URL with "42&crc=ab".
                bundle.putString("url", AppConstants.shareUrl + PrefsUtils.getString("uid") + "&crc="
                        + PrefsUtils.getString("crc"));
                bundle.putString("type", "2");
                AppNavigator.startActivityWithBundle(GetMoneyActivity.this, MyWebViewActivity.class, bundle);
                break;
        }
    }

    /**
     * 加载相关接口数据
     */
    private void loadHomeData() {
        // Uses an xUtils CommonCallback directly, whose cancel, finish and error handlers are
        // empty. A failed request therefore leaves the screen unfilled.
        HttpUtil.get(AppConstants.taskPath, new HashMap(), new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException exception) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Uses org.json for the outer object and the nums array, and fastjson for the
                    // two typed lists.
                    JSONObject object = new JSONObject(result);
                    int error = object.getInt("error");
                    if (error == 0) {
                        String jsonString = object.getString("top");
                        winners = JSON.parseArray(jsonString, AppInfo.class);
                        goods = JSON.parseArray(object.getString("goods"), ShopGoodsItem.class);
                        String nums = object.getString("nums");
                        // The five elements are read by index. Fewer than five makes getString
                        // throw JSONException, which is caught below, so applyData does not run.
                        JSONArray arry = new JSONArray(nums);
                        text1 = arry.getString(0);
                        text2 = arry.getString(1);
                        nums1 = arry.getString(2);
                        nums2 = arry.getString(3);
                        nums3 = arry.getString(4);
                        applyData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }
}
