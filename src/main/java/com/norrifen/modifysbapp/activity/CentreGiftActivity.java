/*
 * Shows the detail page for one award. The activity reads the award id from the "id" extra, posts
 * it with the user id to the award info endpoint, and fills the picture, the HTML description, the
 * HTML claim text, the invite code and the invite link from the reply. Four share buttons send the
 * same invite link through UMeng to QQ, WeChat, WeChat Moments or Qzone. Two copy buttons put
 * either the invite code or the link on the clipboard; copying the code depends on the field that
 * showGift fills.
 */
package com.norrifen.modifysbapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.norrifen.modifysbapp.R;
import com.norrifen.modifysbapp.callback.BaseCallback;
import com.norrifen.modifysbapp.config.AppConstants;
import com.norrifen.modifysbapp.model.AwardInfo;
import com.norrifen.modifysbapp.util.LogUtil;
import com.norrifen.modifysbapp.util.ValidationUtils;
import com.norrifen.modifysbapp.util.PrefsUtils;
import com.norrifen.modifysbapp.util.ListViewUtil;
import com.norrifen.modifysbapp.util.HttpUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

public class CentreGiftActivity extends BaseActivity implements View.OnClickListener {

    private ImageView giftImage;
    private TextView descText;
    private TextView getDescText;
    private TextView inviteCodeText;
    private TextView qqShareText;
    private TextView weixinShareText;
    private TextView qqZoneText;
    private TextView weixinZoneText;
    private Button copyCodeButton;
    private Button copyUrlButton;
    private TextView inviteUrlText;
    private RelativeLayout backLayout;
    private TextView backText;
    private String giftId;
    /**
     * Set only by showGift, so it stays null until the award request succeeds.
     */
    private String inviteCode;
    private String giftPicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centre_gift);
        // Must run before loadGift, because the response callback writes into the views found in
        // initViews.
        initViews();
        // The "id" extra is what CentreActivity's row click puts into the bundle.
        giftId = getIntent().getStringExtra("id");
        loadGift(giftId);

    }

    @Override
    public void initViews() {
        giftImage = (ImageView) findViewById(R.id.centre_gift_iv);
        descText = (TextView) findViewById(R.id.centre_gift_des_tv);
        getDescText = (TextView) findViewById(R.id.centre_gift_getdes_tv);
        inviteCodeText = (TextView) findViewById(R.id.centre_gift_invite_code_tv);
        qqShareText = (TextView) findViewById(R.id.centre_share_to_qq);
        weixinShareText = (TextView) findViewById(R.id.centre_sharee_to_weixin);
        weixinZoneText = (TextView) findViewById(R.id.centre_share_to_weixin_zone);
        qqZoneText = (TextView) findViewById(R.id.centre_share_to_qq_zone);
        inviteUrlText = (TextView) findViewById(R.id.centre_gift_invite_url_tv);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_back);
        backText = (TextView) findViewById(R.id.title_layout_backtv);
        copyCodeButton = (Button) findViewById(R.id.centre_gift_copy_btn);
        copyUrlButton = (Button) findViewById(R.id.centre_gift_url_copy_tv);

        qqShareText.setOnClickListener(this);
        weixinShareText.setOnClickListener(this);
        weixinZoneText.setOnClickListener(this);
        qqZoneText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        copyCodeButton.setOnClickListener(this);
        copyUrlButton.setOnClickListener(this);

        backText.setText("礼包详情");

    }

    @Override
    public void loadData() {

    }

    /**
     * Glide shows the gray placeholder until award_pic loads as a bitmap. award_content and
     * award_get go through Html.fromHtml, so markup in the server text renders as styled text.
     * inviteCode is set last, so the copy-code button has a value only after the page is filled.
     */
    private void showGift(AwardInfo info, String code) {
        Glide.with(this).load(info.getAward_pic()).asBitmap().placeholder(R.drawable.gray_bg).into(giftImage);
        descText.setText(Html.fromHtml(info.getAward_content()));
        inviteCodeText.setText(code);
        // The same inviteUrl-plus-uid string that the copy-link button and shareTo build.
        inviteUrlText.setText(AppConstants.inviteUrl + PrefsUtils.getString("uid"));
        getDescText.setText(Html.fromHtml(info.getAward_get()));
        inviteCode = code;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.centre_gift_copy_btn:
                // A tap before the reply arrives, or with an empty code, copies nothing and shows
                // no toast.
                if (ValidationUtils.isNotEmptyValue(inviteCode)) {
                    ListViewUtil.copyToClipboard(CentreGiftActivity.this, inviteCode);
                    Toast.makeText(this, "复制成功：" + inviteCode, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.centre_share_to_qq:
                shareTo(qqMedia);
                break;
            case R.id.centre_sharee_to_weixin:
                shareTo(weixinMedia);
                break;
            case R.id.centre_share_to_weixin_zone:
                shareTo(weixinCircleMedia);
                break;
            case R.id.centre_share_to_qq_zone:
                shareTo(qzoneMedia);
                break;
            case R.id.centre_gift_url_copy_tv:
                // Unlike the code copy, this runs without a guard and rebuilds the link from the
                // stored uid on each tap.
                ListViewUtil.copyToClipboard(CentreGiftActivity.this, AppConstants.inviteUrl + PrefsUtils.getString("uid"));
                Toast.makeText(this, "复制成功：" + AppConstants.inviteUrl + PrefsUtils.getString("uid"), Toast.LENGTH_SHORT).show();
                break;
            case R.id.title_layout_back:
                finish();
                break;
        }
    }


    private void loadGift(String gid) {
        Map<String, Object> params = new HashMap<>();
        params.put("award_id", gid);
        params.put("userid", PrefsUtils.getString("uid"));
        HttpUtil.post(AppConstants.awardInfoPath, params, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.log("getGiftDetail", result);
                JSONObject obj = JSON.parseObject(result);
                // getIntValue gives 0 when "error" is missing, so such a reply is treated as
                // success.
                int error = obj.getIntValue("error");
                if (error == 0) {
                    // "data" is read as a string and parsed again; "award" inside it is mapped to
                    // AwardInfo, and "invite_code" is read as a string.
                    JSONObject data = JSON.parseObject(obj.getString("data"));
                    // This local shadows the field; showGift copies it into the field.
                    String inviteCode = data.getString("invite_code");
                    AwardInfo info = JSON.parseObject(data.getString("award"), AwardInfo.class);
                    showGift(info, inviteCode);
                    giftPicUrl = info.getAward_pic();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the UMeng SDK so that shares returning through an activity result
        // reach shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result", "onActivityResult");
    }

    /**
     * Initialized when the activity is constructed, before any share click can use them.
     */
    SHARE_MEDIA qqMedia = SHARE_MEDIA.QQ;
    SHARE_MEDIA weixinMedia = SHARE_MEDIA.WEIXIN;
    SHARE_MEDIA qzoneMedia = SHARE_MEDIA.QZONE;
    SHARE_MEDIA weixinCircleMedia = SHARE_MEDIA.WEIXIN_CIRCLE;

    /**
     * Every button shares the same link, title and red_bag thumbnail; only the platform differs.
     * Exceptions are printed and swallowed.
     */
    private void shareTo(SHARE_MEDIA media) {
        try {
            ShareAction shareAction = new ShareAction(CentreGiftActivity.this);
            shareAction.setPlatform(media);
            UMWeb web = new UMWeb(AppConstants.inviteUrl + PrefsUtils.getString("uid"));
            //分享标题
            web.setTitle("您的好友给您发来一个6元现金红包，点击领取");
            web.setThumb(new UMImage(CentreGiftActivity.this, R.drawable.red_bag));
            shareAction.withMedia(web);
            shareAction.setCallback(shareListener);
            shareAction.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onError and onCancel show a toast naming the platform; onResult only logs, so a successful
     * share gives no visible feedback.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(CentreGiftActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(CentreGiftActivity.this, platform + " 分享取消啦", Toast.LENGTH_SHORT).show();
        }
    };
}
