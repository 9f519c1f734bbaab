/*
 * Shows the details of one reward item and lets the user exchange it for coins, claim it with
 * contact details, or share it. onCreate inflates the views and dialogs, then starts two requests:
 * the item detail and the user's account. The detail response is parsed into a WelfareItem, posted
 * to messageHandler as message 1, and copied into the text views, the image pager and several
 * cached strings. The exchange button checks the remaining count and the user's coins against that
 * cached state. It then opens the contact dialog for type "1" items, exchanges directly for
 * others, or shows the no-coin dialog. Clicks inside the dialogs all route through onClick by view
 * id, and a finished share posts a reward request.
 */
package com.norrifen.modifysbapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.adapter.ContentViewPagerAdapter;
import com.norrifen.modifysbapp.callback.LoadErrorCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.UserInfo;
import com.norrifen.modifysbapp.model.WelfareItem;
import com.norrifen.modifysbapp.emoji.CirclePageIndicator;
import com.norrifen.modifysbapp.util.DeviceUtils;
import com.norrifen.modifysbapp.util.DialogUtils;
import com.norrifen.modifysbapp.util.HandlerUtils;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.norrifen.modifysbapp.util.PackageUtil;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ToastUtils;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.ViewUtil;
import com.norrifen.modifysbapp.view.LoadDataErrorLayout;
import com.norrifen.modifysbapp.view.WelfareGridlayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;

/**
 * The activity is its own click listener for the title bar and every dialog button. onClick tells
 * them apart only by view id, so views that share an id get the same handling.
 */
public class WelfareContentActivity extends BaseActivity implements View.OnClickListener{
    private WelfareGridlayout gridLayout;
    /**
     * Image URLs from the detail's comma-separated goods_show field. They stay an empty list when
     * that field is empty.
     */
    List<String> goodsImages;
    TextView titleBackText;
    ImageView shareIcon;
    TextView exchangeButton;
    private RelativeLayout backLayout;
    TextView nameView;
    TextView amountView;
    TextView surplusView;
    TextView contentView;
    TextView introduceView;
    LoadDataErrorLayout loadErrorLayout;
    List<WelfareItem> goodsList;
    WelfareItem goods;
    String giftId;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private View phoneView;
    TextView dialogSubmitView;
    private View successView;
    private View shareView;
    private View noGoldView;
    private View shareView2;

    TextView secondTitleView;
    TextView copyView;
    TextView codeContentView;
    TextView extraView;
    TextView extraView2;
    Dialog phoneDialog;
    Dialog successDialog;
    Dialog shareDialog;
    Dialog shareDialog2;
    Dialog noGoldDialog;
    /**
     * The four platforms offered by the share buttons. The same constants are passed to both share
     * methods.
     */
    SHARE_MEDIA qqPlatform = SHARE_MEDIA.QQ;
    SHARE_MEDIA weixinPlatform = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA qzonePlatform = SHARE_MEDIA.QZONE;
    SHARE_MEDIA weixinCirclePlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
    TextView extraView3;
    TextView extraView4;
    TextView shareQqView;
    TextView shareWeixinView;
    TextView shareQzoneView;
    TextView shareWeixinZoneView;
    TextView shareBackView;
    TextView shareQqView2;
    TextView shareWeixinView2;
    TextView shareQzoneView2;
    TextView shareWeixinZoneView2;
    TextView shareBackView2;
    EditText phoneEdit;
    EditText weixinEdit;
    EditText qqEdit;
    /**
     * Filled in by messageHandler from the detail item. The shares read them, so a share made
     * before the detail arrives sends whatever value these hold at that moment.
     */
    String shareUrl;
    String shareDescription;
    TextView tipView;
    /**
     * Set from the exchange response in message 222. The copy button copies exchangeCode;
     * exchangePassword is stored only.
     */
    String exchangePassword;
    String exchangeCode;
    TextView placeholderView;
    TextView earnMoneyView;
    private TextView shareQqButton;
    private TextView shareQzoneButton;
    private TextView shareWeixinButton;
    ImageView logoView;
    /**
     * The coin price compared with the user's balance on the exchange tap. It is set from the
     * detail, and a successful exchange replaces it with the response's "amount" until the next
     * detail load.
     */
    String goodsAmount;
    private UserInfo userInfo;
    private ImageView closeIcon;
    ImageView noGoldCloseIcon;
    /**
     * The remaining stock as the server's string. Only the exact value "0" blocks an exchange; any
     * other text, including null, passes that check.
     */
    String remainCount;
    /**
     * Receives the share SDK's outcome. Only a successful share does anything: it asks for a
     * reward and closes whichever share dialog exists. Errors and cancels are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // The reward request runs before the dialogs close, and it reads goods, so the detail
            // item must be loaded by then.
            requestShareReward();
            if(!ValidationUtils.isEmptyValue(shareDialog)){
                shareDialog.dismiss();
            }
            if(!ValidationUtils.isEmptyValue(shareDialog2)){
                shareDialog2.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welfare_content);
        // The extra key is "gifId", spelled exactly as the sender writes it. A null id is posted
        // unchanged in loadGoodsDetail.
        giftId = getIntent().getStringExtra("gifId");
        // The views must exist before loadGoodsDetail runs, because its callback is built with
        // loadErrorLayout and the handler writes into the text views. loadUserInfo fills userInfo,
        // which the exchange button reads later.
        initViews();
        loadGoodsDetail();
        loadUserInfo();
    }

    /**
     * This method loads the goods detail. It posts the id with is_gift 0, and on
     * error "0" hands the first parsed item to messageHandler as message 1. It is called again
     * after every dialog closes, so the remaining count and the texts get refreshed.
     */
    private void loadGoodsDetail(){
        // Each call sends a new request, and the reply overwrites goodsList and goods, so repeat
        // calls only refresh the shown values.
        Map<String,Object> params = new HashMap<>();
        params.put("id",giftId);
        params.put("is_gift",0);
        params.put("crc", PrefsUtils.getString("crc"));
        // LoadErrorCallback gets loadErrorLayout here, so a failed request can show the error
        // state on that layout.
        HttpUtil.post(AppConstants.goodsSeeRecordPath,params,new LoadErrorCallback<String>(this,loadErrorLayout){
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject= JSONObject.parseObject(result);
                // The envelope field "error" is compared as a string. Only "0" counts as success;
                // anything else, or a missing field, shows the server error view.
                if("0".equals(jsonObject.getString("error"))){
                    String data=jsonObject.getString("data");
                    loadErrorLayout.hideLayout();
                    goodsList=parseGoodsList(data);
                    // parseGoodsList returns an empty list when the data can't be read, so an
                    // empty list stands for a bad payload, not a valid empty answer.
                    if(goodsList.isEmpty()){
                        loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                    }else {
                        HandlerUtils.sendMessage(messageHandler,1,goodsList.get(0));
                    }
                } else {
                    loadErrorLayout.showError(LoadDataErrorLayout.TYPE_SERVER_ERROR);
                }
            }
        });
    }

    /**
     * Reads the data string as an org.json array and builds one WelfareItem from its first element
     * only. The result is also stored in goodsList. If any step throws JSONException, the item is
     * not added and an empty list comes back.
     */
    private  List<WelfareItem> parseGoodsList(String content){
        goodsList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(content);
            WelfareItem goodsItem = new WelfareItem();
            // array.get(0) throws JSONException on an empty array, which lands in the catch below
            // and yields an empty list.
            org.json.JSONObject goodsItemObj = (org.json.JSONObject) array.get(0);
            // org.json getString throws when a key is absent, so every key read below must be
            // present. One missing key ends the parse, and the item is dropped.
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("goods_id"))) {
                goodsItem.setGoods_id(goodsItemObj.getString("goods_id"));
            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("type"))) {
                goodsItem.setType(goodsItemObj.getString("type"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("goods_name"))) {
                goodsItem.setGoods_name(goodsItemObj.getString("goods_name"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("goods_content"))) {
                goodsItem.setGoods_content(goodsItemObj.getString("goods_content"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("goods_introduce"))) {
                goodsItem.setGoods_introduce(goodsItemObj.getString("goods_introduce"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("goods_picture"))) {
                goodsItem.setGoods_picture(goodsItemObj.getString("goods_picture"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("amount"))) {
                goodsItem.setAmount(goodsItemObj.getString("amount"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("end_time"))) {
                goodsItem.setEnd_time(goodsItemObj.getString("end_time"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("remain"))) {
                goodsItem.setRemain(goodsItemObj.getString("remain"));

            }
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("murl"))) {
                goodsItem.setMurl(goodsItemObj.getString("murl"));
            }
            // Reset before the check so an item without goods_show never keeps images from an
            // earlier load.
            goodsImages = new ArrayList<>();
            if(ValidationUtils.isNotEmptyValue(goodsItemObj.getString("goods_show"))) {
                // Splits on commas; for example "a.jpg,b.jpg" gives two entries. Arrays.asList
                // makes a fixed-size list, so callers must not add to or remove from it.
                goodsImages= Arrays.asList(goodsItemObj.getString("goods_show").split(","));
                goodsItem.setImg(goodsImages);
            }
            // Reached only if every read above succeeded, so the list holds either exactly one
            // item or none.
            goodsList.add(goodsItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goodsList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result from the platform app to the share SDK. Without this, shareListener
        // would not hear the share's outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initViews() {
        loadErrorLayout = (LoadDataErrorLayout) ViewUtil.findActivityView(this, R.id.load_data_error_layout);
        exchangeButton= (TextView) ViewUtil.findActivityView(this, R.id.welfare_content_exchange);
        nameView= (TextView) ViewUtil.findActivityView(this, R.id.welfare_content_name_tv);
        amountView= (TextView) ViewUtil.findActivityView(this, R.id.welfare_content_amount_tv);
        surplusView= (TextView) ViewUtil.findActivityView(this, R.id.welfare_content_surplus_tv);
        contentView= (TextView) ViewUtil.findActivityView(this, R.id.welfare_content_content_tv);
        introduceView=(TextView) ViewUtil.findActivityView(this, R.id.welfare_content_introduce_tv);
        shareIcon= (ImageView) ViewUtil.findActivityView(this, R.id.title_layout_share_iv);
        // The share icon is made visible here, so this screen shows it in its title bar.
        shareIcon.setVisibility(View.VISIBLE);
        titleBackText= (TextView) ViewUtil.findActivityView(this, R.id.title_layout_backtv);
        backLayout= (RelativeLayout) ViewUtil.findActivityView(this, R.id.title_layout_back);
        titleBackText.setText("奖品详情");
        viewPager= (ViewPager) ViewUtil.findActivityView(this, R.id.welfare_content_viewpager);
        pageIndicator=(CirclePageIndicator) ViewUtil.findActivityView(this, R.id.welfare_content_indicator);
        ViewUtil.setClickListener(backLayout,this);
        ViewUtil.setClickListener(shareIcon,this);
        // The exchange button has its own listener instead of going through onClick. It decides
        // among a toast, the contact dialog, a direct exchange or the no-coin dialog.
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stock check comes first, so a sold-out item never reaches the coin checks
                // below.
                if("0".equals(remainCount)) {
                    ToastUtils.showToast(WelfareContentActivity.this,getResources().getString(R.string.activity_over));
                }else {
                    // userInfo comes from loadUserInfo's async reply and is read here at tap time.
                    // Integer.valueOf throws NumberFormatException when the amount is not a plain
                    // whole number.
                    int amount = Integer.valueOf(userInfo.getAmount());
                    // A price of 0 or less takes the "can't exchange" toast branch. For example, a
                    // price of "0" never opens any dialog.
                    if (Integer.valueOf(goodsAmount) > 0) {
                        if (amount > 0) {
                            // Enough coins means the balance minus the price is at least zero. For
                            // example, 500 - 300 = 200 goes on, but 200 - 300 = -100 opens the
                            // no-coin dialog.
                            if ((amount - Integer.valueOf(goodsAmount)) >= 0) {
                                // Type "1" items need contact details before the claim, so the
                                // phone dialog opens. Every other type is exchanged at once.
                                if ("1".equals(goods.getType())) {
                                    // The first tap creates the dialog through DialogUtils. Later
                                    // taps reuse it, dismissing it first if it is already showing,
                                    // and then show it again.
                                    if (phoneFirstShow) {
                                        phoneDialog = DialogUtils.showDialog(WelfareContentActivity.this,
                                                phoneView, 0,Gravity.CENTER,false);
                                        phoneFirstShow = false;
                                    } else {
                                        if (phoneDialog.isShowing()) {
                                            phoneDialog.dismiss();
                                        }
                                        phoneDialog.show();
                                    }
                                } else {
                                    exchangeGoods();
                                }
                            } else {
                                // Same lazy create-or-reshow pattern as the phone dialog, using
                                // the noGoldFirstShow flag.
                                if (noGoldFirstShow) {
                                    noGoldDialog = DialogUtils.showDialog(WelfareContentActivity.this,
                                            noGoldView, 85,Gravity.CENTER,false);
                                    noGoldFirstShow = false;
                                } else {
                                    if (noGoldDialog.isShowing()) {
                                        noGoldDialog.dismiss();
                                    }
                                    noGoldDialog.show();
                                }
                            }
                        } else {
                            // A balance of zero or less goes straight to the no-coin dialog
                            // without comparing against the price.
                            if (noGoldFirstShow) {
                                noGoldDialog = DialogUtils.showDialog(WelfareContentActivity.this,
                                        noGoldView, 85,Gravity.CENTER,false);
                                noGoldFirstShow = false;
                            } else {
                                if (noGoldDialog.isShowing()) {
                                    noGoldDialog.dismiss();
                                }
                                noGoldDialog.show();
                            }
                        }
                    } else {
                        // The toast text tells the user they can't exchange this gift for now.
                        ToastUtils.showToast(WelfareContentActivity.this, "您暂时不能兑换该礼包");
                    }
                }
                }
            });
        // Body of the contact dialog. Its submit button has id dialog_downX, and onClick validates
        // the phone number before sending.
        phoneView = ViewUtil.inflateLayout(this,R.layout.fuli_libao_dialog);
        dialogSubmitView = ViewUtil.findChildView(phoneView, R.id.dialog_downX);
        phoneEdit=ViewUtil.findChildView(phoneView, R.id.send_comment_phone);
        weixinEdit=ViewUtil.findChildView(phoneView, R.id.send_comment_weixin);
        qqEdit=ViewUtil.findChildView(phoneView, R.id.send_comment_qq);
        successView=ViewUtil.inflateLayout(this,R.layout.game_getgift_success_dialog);
        copyView=ViewUtil.findChildView(successView,R.id.game_getgift_copy);
        codeContentView=ViewUtil.findChildView(successView,R.id.game_getgift_code_content_tv);
        secondTitleView=ViewUtil.findChildView(successView,R.id.game_getgift_second_title_tv);
        closeIcon=ViewUtil.findChildView(successView,R.id.game_getgift_close_iv);
        shareQqButton=ViewUtil.findChildView(successView,R.id.game_getgift_share_to_qq);
        // The success dialog's share buttons use their own ids and call shareWebDirect, separate
        // from the share_dialog ids.
        shareQqButton.setOnClickListener(this);
        shareQzoneButton=ViewUtil.findChildView(successView, R.id.game_getgift_share_to_qqzone);
        shareQzoneButton.setOnClickListener(this);
        shareWeixinButton=ViewUtil.findChildView(successView,R.id.game_getgift_share_to_weixin);
        shareWeixinButton.setOnClickListener(this);
        // share_dialog is inflated twice into independent views. Both copies use the same ids, so
        // onClick handles their buttons identically and calls shareToPlatform.
        shareView=ViewUtil.inflateLayout(this,R.layout.share_dialog);
        shareQqView=ViewUtil.findChildView(shareView,R.id.share_to_qq);
        shareWeixinView=ViewUtil.findChildView(shareView,R.id.share_to_weixin);
        shareQzoneView=ViewUtil.findChildView(shareView,R.id.share_to_qq_zone);
        shareWeixinZoneView=ViewUtil.findChildView(shareView,R.id.share_to_weixin_zone);
        shareBackView=ViewUtil.findChildView(shareView,R.id.tv_back_share);
        shareQqView.setOnClickListener(this);
        shareWeixinView.setOnClickListener(this);
        shareQzoneView.setOnClickListener(this);
        shareWeixinZoneView.setOnClickListener(this);
        // This second copy backs shareDialog2, which the title bar's share icon opens.
        shareView2=ViewUtil.inflateLayout(this,R.layout.share_dialog);
        shareQqView2=ViewUtil.findChildView(shareView2,R.id.share_to_qq);
        shareWeixinView2=ViewUtil.findChildView(shareView2,R.id.share_to_weixin);
        shareQzoneView2=ViewUtil.findChildView(shareView2,R.id.share_to_qq_zone);
        shareWeixinZoneView2=ViewUtil.findChildView(shareView2,R.id.share_to_weixin_zone);
        shareBackView2=ViewUtil.findChildView(shareView2,R.id.tv_back_share);
        shareQqView2.setOnClickListener(this);
        shareWeixinView2.setOnClickListener(this);
        shareQzoneView2.setOnClickListener(this);
        shareWeixinZoneView2.setOnClickListener(this);
        // All these listeners are this activity, so the actions are defined in the onClick switch.
        dialogSubmitView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        shareBackView.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        shareBackView2.setOnClickListener(this);
        // Body of the no-coin dialog. Its close icon and its earn-coins text each reload the
        // detail when tapped.
        noGoldView=ViewUtil.inflateLayout(this,R.layout.gamegift_nogold_dialog);
        noGoldCloseIcon=ViewUtil.findChildView(noGoldView,R.id.dialog_no_glod_close_iv);
        earnMoneyView=ViewUtil.findChildView(noGoldView,R.id.dialog_no_glod_earn_money_tv);
        ViewUtil.setClickListener(noGoldCloseIcon,this);
        ViewUtil.setClickListener(earnMoneyView,this);
    }
    /**
     * Created while the activity is built on the main thread, so it runs its cases there. That
     * lets network callbacks hand items over for UI updates. Message 0 only stores the item;
     * message 1 also fills the page; message 222 shows the exchange result.
     */
    private Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Stores the item without touching any view.
                case 0:
                    goods= (WelfareItem) msg.obj;
                    break;
                // Fills the detail page from the item posted by loadGoodsDetail, and caches the
                // price, stock, share link and share description that the buttons read later.
                case 1:
                    goods= (WelfareItem) msg.obj;
                    if(goods!=null){
                        loadErrorLayout.hideLayout();
                        ViewUtil.setTextIfChanged(nameView,goods.getGoods_name());
                        // The content and introduction are server HTML, rendered with
                        // Html.fromHtml instead of shown as raw markup.
                        ViewUtil.setTextIfChanged(contentView, Html.fromHtml(goods.getGoods_content()));
                        ViewUtil.setTextIfChanged(introduceView,Html.fromHtml(goods.getGoods_introduce()));
                        shareUrl=goods.getMurl();
                        // This strips tags, then deletes "&nbsp;" without putting a space in its
                        // place. For example, "<p>Free&nbsp;gift</p>" becomes "Freegift".
                        shareDescription=goods.getGoods_content().replaceAll("<[^>]*>", "");
                        shareDescription=shareDescription.replaceAll("&nbsp;","");
                        // The displayed price and the cached goodsAmount come from the same field,
                        // so the exchange check compares against what the user sees.
                        ViewUtil.setTextIfChanged(amountView,goods.getAmount());
                        goodsAmount=goods.getAmount();
                        ViewUtil.setTextIfChanged(surplusView,"剩余:"+goods.getRemain()+"个");
                        remainCount=goods.getRemain();
                        goods.setRemain(remainCount);
                        // The pager and indicator are replaced only when there are images. An item
                        // without images leaves any pager set up by an earlier load in place.
                        if(ValidationUtils.isNonEmptyList(goods.getImg())&&goods.getImg().size()>0){
                            ContentViewPagerAdapter viewPagerAdapter = new ContentViewPagerAdapter(WelfareContentActivity.this,
                                   goods.getImg());
                            viewPager.setAdapter(viewPagerAdapter);
                            pageIndicator.setViewPager(viewPager);
                        }
                    }
                    break;
                case 222:
                    // This is the item built in exchangeGoods. It holds only type, code, password,
                    // name and log id, and is kept local, so the goods field keeps the detail item.
                    WelfareItem goods= (WelfareItem) msg.obj;
                    goods.getGoods_id();
                    if(goods!=null){
                        // On the first success the dialog is created and shown. Later successes
                        // dismiss it if it is showing and show it again. Both paths then set the
                        // code and title from the new item.
                        if(successFirstShow){
                            successFirstShow=false;
                            successDialog= DialogUtils.showDialog(WelfareContentActivity.this,
                                    successView,0,Gravity.BOTTOM,false);
                            exchangeCode=goods.getExchangeCode();
                            exchangePassword=goods.getPassword();
                            ViewUtil.setTextIfChanged(codeContentView,"兑换码:"+goods.getExchangeCode());
                            ViewUtil.setTextIfChanged(secondTitleView,"恭喜您，获得"+goods.getGoods_name());
                        }else {
                            if(successDialog.isShowing()){
                                successDialog.dismiss();
                            }
                            successDialog.show();
                            exchangeCode=goods.getExchangeCode();
                            exchangePassword=goods.getPassword();
                            ViewUtil.setTextIfChanged(codeContentView,"兑换码:"+goods.getExchangeCode());
                            ViewUtil.setTextIfChanged(secondTitleView,"恭喜您，获得"+goods.getGoods_name());
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Sends the stored uid and crc and, on an "error" of "0", parses data into userInfo. The
     * return happens before the reply arrives, so callers read the field later rather than the
     * return value.
     */
    private  UserInfo loadUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", PrefsUtils.getString("uid"));
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.get(AppConstants.userInfoPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // Any other error code, or a failed request, leaves userInfo as it was; all three
                // failure callbacks are empty.
                if ("0".equals(jsonObject.getString("error"))) {
                    String data = jsonObject.getString("data");
                    userInfo = JSON.parseObject(data, UserInfo.class);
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
        return userInfo;
    }
    /**
     * Asks the server to exchange the current goods for this user. On success it builds a reduced
     * WelfareItem from the reply and posts it to the handler as message 222; on a server error it
     * shows the server's msg.
     */
    private void exchangeGoods(){
        Map<String,Object> params = new HashMap<>();
        params.put("userid",PrefsUtils.getString("uid"));
        // goods must already hold the detail item, because its id is read here at call time.
        params.put("goods_id",goods.getGoods_id());
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.get(AppConstants.convertFuliPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object= JSONObject.parseObject(content);
                    if("0".equals(object.getString("error"))){
                        // The top-level "amount" of the reply replaces goodsAmount. The following
                        // exchange taps use this value until the next detail load resets it.
                        goodsAmount=object.getString("amount");
                        JSONObject dataObject=object.getJSONObject("data");
                        // Only the fields the success dialog needs are copied. content_name
                        // becomes the exchange code shown and copied.
                        WelfareItem welfareItem=new WelfareItem();
                        welfareItem.setType(dataObject.getString("type"));
                        welfareItem.setExchangeCode(dataObject.getString("content_name"));
                        welfareItem.setPassword(dataObject.getString("content_password"));
                        welfareItem.setGoods_name(dataObject.getString("goods_name"));
                        welfareItem.setGoods_log_id(dataObject.getString("goods_log_id"));
                        // The item goes through the handler so the dialog is built in its
                        // handleMessage.
                        HandlerUtils.sendMessage(messageHandler,222,welfareItem);
                    }else {
                        // The server's own msg text is shown as-is. A malformed reply throws into
                        // the catch below and shows nothing.
                        ToastUtils.showToast(WelfareContentActivity.this,object.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Puts text on the system clipboard. On API 11 and up it uses a plain-text ClipData with the
     * label "label"; below that it uses the older text-only clipboard.
     */
    @SuppressLint("NewApi")
    public void copyText(String text) {
        // 得到剪贴板管理器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", text);
            clipboard.setPrimaryClip(clip);
        }else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * Left empty; this screen starts its loading from onCreate instead.
     */
    @Override
    public void loadData() {

    }
    // shared by the no-gold dialog and the share dialog opened from dialog_down
    private boolean noGoldFirstShow=true;
    /**
     * Each first-show flag marks whether its dialog has been created yet. Once it is false, the
     * matching Dialog field is reused instead of being made again.
     */
    boolean phoneFirstShow=true;
    boolean successFirstShow=true;
    private boolean shareFirstShow=true;
    @Override
    public void onClick(View v) {
        // Routes every click registered in initViews by view id. The dialog cases reuse dialogs
        // made on first show.
        switch (v.getId()){
            case R.id.title_layout_back:
                finish();
                break;
            // The title bar share icon lazily creates shareDialog2 on the second share_dialog
            // view, then reshows it on later taps.
            case R.id.title_layout_share_iv:
                if(shareFirstShow){
                    shareDialog2 = DialogUtils.showDialog(WelfareContentActivity.this,
                            shareView2, 85,Gravity.CENTER,false);
                    shareFirstShow = false;
                } else {
                    if (shareDialog2.isShowing()) {
                        shareDialog2.dismiss();
                    }
                    shareDialog2.show();
                }
                break;
            // The contact form is sent only when the phone text passes isValidPhone. WeChat and QQ
            // are sent as typed, with no check.
            case R.id.dialog_downX:
                if (isValidPhone(phoneEdit.getText().toString())) {
                    submitPhoneInfo();
            } else {
                    ToastUtils.showToast(WelfareContentActivity.this, "手机号码不能为空,或号码输入有误");
            }
                break;
            // Reloads the detail, closes the success dialog, then opens the first share_dialog
            // copy. This case reads successDialog, so the success dialog must have been created
            // first.
            case R.id.dialog_down:
                loadGoodsDetail();
                successDialog.dismiss();
                if(noGoldFirstShow){
                    shareDialog = DialogUtils.showDialog(WelfareContentActivity.this,
                            shareView, 0,Gravity.BOTTOM,false);
                    noGoldFirstShow =false;
                }else {
                    if(shareDialog.isShowing()){
                        shareDialog.dismiss();
                    }
                    shareDialog.show();
                }
                break;
            // Copies the exchange code from the last successful exchange and echoes it in the
            // toast.
            case R.id.game_getgift_copy:
                copyText(exchangeCode);
                ToastUtils.showToast(WelfareContentActivity.this,"复制成功:"+exchangeCode);
                break;
            // Closing the success dialog reloads the detail, so the shown stock and price reflect
            // the exchange.
            case R.id.game_getgift_close_iv:
                if(successDialog.isShowing()){
                    successDialog.dismiss();
                }
                loadGoodsDetail();
                break;
            case R.id.game_getgift_share_to_qq:
                // The buttons on the success dialog share straight to one platform. They share the
                // current goods.
                shareWebDirect(qqPlatform);
                break;
            case R.id.game_getgift_share_to_weixin:
                shareWebDirect(weixinPlatform);
                break;
            case R.id.game_getgift_share_to_qqzone:
                shareWebDirect(qzonePlatform);
                break;
            // Share buttons from either share_dialog copy land here because both copies use the
            // same ids.
            case R.id.share_to_qq:
                shareToPlatform(qqPlatform);
                break;
            case R.id.share_to_weixin:
                shareToPlatform(weixinPlatform);
                break;
            case R.id.share_to_weixin_zone:
                shareToPlatform(weixinCirclePlatform);
                break;
            case R.id.share_to_qq_zone:
                shareToPlatform(qzonePlatform);
                break;
            // Either share_dialog copy's back button hits this case, and it acts on shareDialog2.
            case R.id.tv_back_share:
                if (shareDialog2.isShowing()) {
                    shareDialog2.dismiss();
                    }
                break;
            // These ids share directly, like the success dialog's buttons.
            case R.id.share_to_qq1:
                shareWebDirect(qqPlatform);
                break;
            case R.id.share_to_weixin1:
                shareWebDirect(weixinPlatform);
                break;
            case R.id.share_to_weixin_zone1:
                shareWebDirect(weixinCirclePlatform);
                break;
            case R.id.share_to_qq_zone1:
                shareWebDirect(qzonePlatform);
                break;
            case R.id.tv_back_share1:
                if (shareDialog2.isShowing()) {
                    shareDialog2.dismiss();
                }
                break;
            // Closing the no-coin dialog also refreshes the detail.
            case R.id.dialog_no_glod_close_iv:
                if(noGoldDialog.isShowing()){
                    noGoldDialog.dismiss();
                }
                loadGoodsDetail();
                break;
            // Reloads the detail, opens TaskDownActivity, then closes the no-coin dialog.
            case R.id.dialog_no_glod_earn_money_tv:
                loadGoodsDetail();
                startActivity(new Intent(WelfareContentActivity.this, TaskDownActivity.class));
                if(noGoldDialog.isShowing()){
                    noGoldDialog.dismiss();
                }
                break;
            default:
                break;

        }
    }
    /**
     * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
     * example, "13812345678" passes, "12812345678" fails on its second digit, and a 10-digit
     * number fails on length.
     */
    private boolean isValidPhone(String phoneNumber) {
        String mobilePattern = "^1[3-9][0-9]\\d{8}$";
        return Pattern.compile(mobilePattern).matcher(phoneNumber).matches();
    }
    /**
     * Builds a web-link share of the current goods, with the title from its name, the thumbnail
     * from its picture URL and the cached description. It then hands the share to the SDK with
     * shareListener. Any exception while building or starting it is only printed.
     */
    private void shareToPlatform(SHARE_MEDIA share_media){
        try {
            ShareAction shareAction = new ShareAction(WelfareContentActivity.this);
            shareAction.setPlatform(share_media);
            UMWeb component = new UMWeb(shareUrl);
            component.setTitle(goods.getGoods_name());
            component.setThumb(new UMImage(WelfareContentActivity.this, goods.getGoods_picture()));
            component.setDescription(shareDescription);
            shareAction.withMedia(component);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same web-link share as shareToPlatform; it is called from the success dialog's
     * buttons and the ids ending in 1.
     */
    private void shareWebDirect(SHARE_MEDIA share_media) {
        try {
            ShareAction shareAction = new ShareAction(WelfareContentActivity.this);
            shareAction.setPlatform(share_media);
            UMWeb component = new UMWeb(shareUrl);
            component.setTitle(goods.getGoods_name());
            component.setThumb(new UMImage(WelfareContentActivity.this, goods.getGoods_picture()));
            component.setDescription(shareDescription);
            shareAction.withMedia(component);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a finished share for the current goods and user. On an "error" of "0" it shows a
     * toast whose text depends on the coins granted.
     */
    private void requestShareReward() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", goods.getGoods_id());
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtil.post(AppConstants.discoverSharePath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject= JSONObject.parseObject(result);
                    String errorCode= jsonObject.getString("error");
                    // A non-zero error code gives no toast at all. A reply that can't be parsed is
                    // caught and printed.
                    if ("0".equals(errorCode)) {
                        String sharedAmount=jsonObject.getString("amount");
                        // A granted "amount" such as "5" shows "分享成功，金币+5". A missing, empty or
                        // "0" amount shows plain "分享成功".
                        if(ValidationUtils.isNotEmptyValue(sharedAmount)&&!"0".equals(sharedAmount)){
                            ToastUtils.showToast(WelfareContentActivity.this,"分享成功，金币+"+sharedAmount);
                        }else {
                            ToastUtils.showToast(WelfareContentActivity.this,"分享成功");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
    /**
     * Sends the contact details for the current goods; it is reached only after isValidPhone
     * passes. On success it clears the form, closes the phone dialog and reloads the detail;
     * otherwise it shows the server's msg.
     */
    private void submitPhoneInfo(){
        Map<String,Object> params = new HashMap<>();
        params.put("userid",PrefsUtils.getString("uid"));
        params.put("goods_id",goods.getGoods_id());
        params.put("phone",phoneEdit.getText().toString().trim());
        params.put("weixin",weixinEdit.getText().toString().trim());
        params.put("qq",qqEdit.getText().toString().trim());
        // The "imie" value is the MD5 of the IMEI and the Android ID joined into one string, not
        // the raw IMEI.
        params.put("imie", PackageUtil.md5(DeviceUtils.getImei(getBaseContext()) + DeviceUtils.getAndroidId(getBaseContext())));
        params.put("crc", PrefsUtils.getString("crc"));
        HttpUtil.get(AppConstants.fuliGetPath, params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String content) {
                JSONObject object= JSONObject.parseObject(content);
                // Only an "error" of "0" clears the form. A failure keeps the typed values so the
                // user can correct them and resend.
                if("0".equals(object.getString("error"))){
                    ToastUtils.showToast(WelfareContentActivity.this,"领取成功，等待客服和您联系");
                    weixinEdit.getText().clear();
                    qqEdit.getText().clear();
                    phoneEdit.getText().clear();
                    phoneDialog.dismiss();
                    // Reloading after the claim refreshes the shown stock for the item.
                    loadGoodsDetail();
                }else {
                    ToastUtils.showToast(WelfareContentActivity.this,object.getString("msg"));
                }
            }
        });
    }
}
